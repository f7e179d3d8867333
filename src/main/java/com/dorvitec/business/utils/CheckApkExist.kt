/*
 * Reports whether an app is installed by asking PackageManager for its ApplicationInfo, and
 * checkFacebookExist applies that check to the stored facebookPkgName.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog

object CheckApkExist {
    private var facebookPkgName = StringFog.decrypt("")

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    fun checkApkExist(context: Context, packageName: String): Boolean {
        // An empty package name returns false without any lookup.
        if (TextUtils.isEmpty(packageName)) return false
        return try {
            // GET_UNINSTALLED_PACKAGES widens the lookup to packages removed with their data kept,
            // which also count as present.
            context.packageManager
                .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // NameNotFoundException means no matching package.
            false
        }
    }

    fun checkFacebookExist(context: Context): Boolean {
        return checkApkExist(context, facebookPkgName)
    }
}
