/*
 * Shares one SharedPreferences file with other processes through a ContentProvider, carrying the
 * key and value type in the Uri. buildUri appends the path name, key and type to an authority from
 * ProviderAuthority, and query expects the key at pathSegments[1] and the type at [2]. query
 * returns a one-column MatrixCursor whose column is named after the key. insert writes every
 * ContentValues entry into the same preferences, choosing the setter by the value's runtime type.
 * delete and update do nothing and return 0. The type strings have public getters so callers can
 * build matching URIs.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ProviderAuthority
import com.gardavio.android.armada.utility.ArmadaLog

/**
 * 提供priority配置的跨进程修改和读取。
 */
class PriorityContentProvider : ContentProvider() {
    companion object {
        private val TAG = PriorityContentProvider::class.java.simpleName
        private val INT_TYPE = StringFog.decrypt("")
        fun getIntType() = INT_TYPE
        private val LONG_TYPE = StringFog.decrypt("")
        fun getLongType() = LONG_TYPE
        private val FLOAT_TYPE = StringFog.decrypt("")
        fun getFloatType() = FLOAT_TYPE
        private val BOOLEAN_TYPE = StringFog.decrypt("")
        fun getBooleanType() = BOOLEAN_TYPE
        private val STRING_TYPE = StringFog.decrypt("")
        fun getStringType() = STRING_TYPE

        private val PREFS_NAME = StringFog.decrypt("")
        private val TYPE_NAME = StringFog.decrypt("")
        private val PATH_NAME = StringFog.decrypt("")

        /**
         * 生产provider的uri。
         * @param packageName 包名
         * @param key 保存的key
         * @param type 保存值的类型
         */
        fun buildUri(packageName: String, key: String, type: String): Uri {
            // Returns Uri.EMPTY when ArmadaManager has no host context yet, so the Uri has neither
            // key nor type.
            val context = ArmadaManager.sHostContext ?: return Uri.EMPTY
            return ProviderAuthority.uriBuilder(context, packageName, PriorityContentProvider::class.java)
                    .appendEncodedPath(PATH_NAME)
                    .appendPath(key)
                    .appendPath(type)
                    .build()
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        context?.run {
            var value: Any? = null
            // Relies on the layout from buildUri; a shorter path throws IndexOutOfBoundsException.
            val key = uri.pathSegments[1]
            val type = uri.pathSegments[2]

            val pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val matrixCursor = MatrixCursor(arrayOf(key))
            // The row is created before the value is known, so the cursor always has exactly one
            // row. When nothing is added, its column stays null.
            val rowBuilder = matrixCursor.newRow()
            // A type string that matches no branch leaves value null.
            when {
                STRING_TYPE == type -> {
                    // A missing string key gives null. The other types fall back to 0 or false, so
                    // a missing key is indistinguishable from a stored zero.
                    value = pref.getString(key, null)
                }

                BOOLEAN_TYPE == type -> {
                    // Booleans come back as 1 or 0, so readers get an integer column rather than a
                    // boolean.
                    value = if (pref.getBoolean(key, false)) 1 else 0
                }

                LONG_TYPE == type -> {
                    value = pref.getLong(key, 0L)
                }

                INT_TYPE == type -> {
                    value = pref.getInt(key, 0)
                }

                FLOAT_TYPE == type -> {
                    value = pref.getFloat(key, 0f)
                }
            }
            if (null != value) {
                rowBuilder.add(value)
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.debug(TAG, "${StringFog.decrypt("")}$value")
                }
            }

            return matrixCursor
        }
        return null
    }

    override fun getType(uri: Uri): String? {
        // Every uri gets the same MIME type, built from decrypted parts around TYPE_NAME.
        return "${StringFog.decrypt("")}$TYPE_NAME${StringFog.decrypt("")}"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {

        context?.run {
            // The uri is ignored here; keys and values come only from the ContentValues.
            val editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()

            values?.let {
                for (v in it.valueSet()) {
                    val key = v.key
                    val value = v.value
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.instance.debug(TAG, "${StringFog.decrypt("")}${value ?: StringFog.decrypt("")}")
                    }
                    when (value) {
                        // A null value removes the key. Values of other types, such as Double or
                        // byte arrays, match no branch and are dropped.
                        null -> editor.remove(key)
                        is String -> editor.putString(key, value)
                        is Boolean -> editor.putBoolean(key, value)
                        is Long -> editor.putLong(key, value)
                        is Int -> editor.putInt(key, value)
                        is Float -> editor.putFloat(key, value)
                    }
                }
            }
            // apply updates the in-memory preferences at once, writes to disk in the background,
            // and reports no success.
            editor.apply()
        }

        // Returns the request uri unchanged, even when context is null and nothing was written.
        return uri
    }

    /**
     * Keys are removed by inserting a null value through insert, not here.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        //do nothing other than return 0
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        //do nothing other than return 0
        return 0
    }
}
