/*
 * Picks the stored material config for the manager's config key from ArmadaManager.sSettings and
 * parses it as JSON. When a boolean flag is set, a nested string is first passed through
 * CoreHelper.get and that result is parsed instead. Names from two arrays of platform groups are
 * merged into one set. The platform of each given loader type whose typeName is in that set is
 * initialized. initPlatform initializes a single type without reading any config.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.resource.ui.core.CoreHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  Initializes the platforms of the loader types that the material config lists
 */
internal object MaterialInitializer {

    fun initForConfig(context: Context, manager: MaterialManager2, loaderTypes: Set<IMaterialLoaderType>) {
        val config = ArmadaManager.sSettings?.getMaterialConfig(manager.adConfig.configKey())
        val backupConfig = ArmadaManager.sSettings?.getBackupMaterialConfig(manager.adConfig.configKey())

        // The primary config wins unless it is null or empty; if both are empty the method returns
        // and nothing is initialized.
        val strategyString = if (config.isNullOrEmpty()) backupConfig else config
        if (TextUtils.isEmpty(strategyString)) return

        try {
            val jsonObject = JSONObject(strategyString)

            val highPlatforms: JSONArray
            val lowPlatforms: JSONArray

            if (jsonObject.optBoolean(StringFog.decrypt(""), false)) {
                val newStrategyString = jsonObject.getString(StringFog.decrypt(""))
                // If CoreHelper.get throws or returns null, the empty fallback makes the
                // JSONObject constructor throw a JSONException, which the outer catch swallows.
                val deStrategy = try {
                    CoreHelper.get(newStrategyString)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } ?: ""
                val deJsonObject = JSONObject(deStrategy)
                highPlatforms = deJsonObject.getJSONArray(StringFog.decrypt(""))
                lowPlatforms = deJsonObject.getJSONArray(StringFog.decrypt(""))
            } else {
                highPlatforms = jsonObject.getJSONArray(StringFog.decrypt(""))
                lowPlatforms = jsonObject.getJSONArray(StringFog.decrypt(""))
            }

            // initial
            val initialSet = HashSet<String>()

            for (i in 0 until highPlatforms.length()) {
                val jsonArray = highPlatforms.getJSONObject(i).getJSONArray(StringFog.decrypt(""))
                for (j in 0 until jsonArray.length()) {
                    initialSet.add(jsonArray.getJSONObject(j).getString(StringFog.decrypt("")))
                }
            }

            for (i in 0 until lowPlatforms.length()) {
                val jsonArray = lowPlatforms.getJSONObject(i).getJSONArray(StringFog.decrypt(""))
                for (j in 0 until jsonArray.length()) {
                    initialSet.add(jsonArray.getJSONObject(j).getString(StringFog.decrypt("")))
                }
            }

            // This runs only after both arrays parse fully, so any malformed entry leaves every
            // platform uninitialized.
            for (loaderType in loaderTypes) {
                if (initialSet.contains(loaderType.typeName)) {
                    loaderType.platform.initialize(context)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    fun initPlatform(context: Context, loaderType: IMaterialLoaderType) {
        loaderType.platform.initialize(context)
    }

}
