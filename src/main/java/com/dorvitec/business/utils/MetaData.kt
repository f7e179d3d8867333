/*
 * Reads the application's manifest meta-data bundle and joins every key with its value into one
 * string. A missing bundle or any exception during lookup yields an empty string. Keys follow the
 * bundle's key set order, and a null value is appended as the text null.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.pm.PackageManager
import com.`fun`.pocket.games.StringFog

object MetaData {

    /**
     * application 下所有 meta-data 拼成的字符串
     */
    fun getAllMetaDataString(context: Context): String {
        return try {
            val bundle = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return ""
            bundle.keySet().joinToString(StringFog.decrypt("")) { key ->
                key + StringFog.decrypt("") + bundle.get(key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
