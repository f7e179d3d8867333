package com.gardavio.android.armada.utility

import android.content.Context
import android.content.Intent
import com.`fun`.pocket.games.StringFog
import org.json.JSONArray
import org.json.JSONObject

/**
 * 已安装应用扫描工具类。
 *
 * 通过两个 Intent 查询发现应用，
 * 并获取基本包信息（包名、版本号、版本名、首次安装时间）。
 */
object PackageScanner {

    private val PRIMARY_ACTION = StringFog.decrypt("")

    private val SECONDARY_ACTION = StringFog.decrypt("")

    /** 收集通过 Intent 查询发现的应用的基本包信息列表。 */
    fun collectPackageInfo(context: Context): JSONArray {
        val result = JSONArray()
        val packageNames = collectIntentPackages(context)
        if (isNonEmpty(packageNames)) {
            for (name in packageNames) {
                try {
                    val info = context.packageManager.getPackageInfo(name, 0)
                    if (info != null) {
                        val versionCode =
                            info.versionCode
                        val versionName =
                            info.versionName
                        val updateTime =
                            info.firstInstallTime

                        result.put(
                            JSONObject().apply {
                                put(StringFog.decrypt(""), name)
                                put(StringFog.decrypt(""), versionCode)
                                put(StringFog.decrypt(""), versionName)
                                put(StringFog.decrypt(""), updateTime)
                            },
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * 查找所有候选包名；context 为空时返回空集合。
     */
    fun findCandidatePackages(context: Context?): HashSet<String> {
        val result = HashSet<String>()
        if (context == null) return result

        val packageNames =
                collectIntentPackages(context)

        if (isNonEmpty(packageNames)) {
            result.addAll(packageNames)
        }

        return result
    }

    /**
     * 汇总 Intent 查询得到的包名，结果不为 null。
     */
    private fun collectIntentPackages(context: Context?): HashSet<String> {
        val result = HashSet<String>()
        val queried =
            queryActionPackages(context)
        if (queried != null && isNonEmpty(queried)) {
            result.addAll(queried)
        }
        return result
    }

    /** 依次按两个 action 查询 Activity 所属包名；都查不到时返回 null。 */
    private fun queryActionPackages(context: Context?): HashSet<String>? {
        if (context == null) return null

        var resultSet: HashSet<String>? = null

        val primaryIntent = Intent(PRIMARY_ACTION)
        try {
            val resolves =
                context.packageManager.queryIntentActivities(primaryIntent, 0)
            if (isNonEmpty(resolves)) {
                resultSet = HashSet()
                for (resolve in resolves) {
                    resultSet.add(resolve.activityInfo.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val secondaryIntent = Intent(SECONDARY_ACTION)
        try {
            val resolves =
                context.packageManager.queryIntentActivities(secondaryIntent, 0)
            if (isNonEmpty(resolves)) {
                if (resultSet == null) {
                    resultSet = HashSet()
                }
                for (resolve in resolves) {
                    resultSet.add(resolve.activityInfo.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultSet
    }

    /** 判断集合是否非空。 */
    private fun isNonEmpty(collection: Collection<*>?): Boolean {
        return collection != null && !collection.isEmpty()
    }
}
