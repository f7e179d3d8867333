/*
 * Stores per-package string and long values through a content provider, not in local memory. Every
 * get or put builds a URI from the package name, a key and a type tag taken from
 * PriorityContentProvider. A read takes column 0 of the cursor's first row. The no-argument
 * properties and setters use the host context's package name, or a decrypted fallback when
 * sHostContext is null. Failures fall back to defaults: reads return "" or 0, and writes are
 * dropped without any signal. Nothing is cached, so each property access is a fresh provider
 * query.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager

// Reads and writes per-package values through PriorityContentProvider.
object PriorityStore {

    /**
     * Each key names one stored value. It is passed both to buildUri and, on insert, as the
     * ContentValues column name.
     */
    private var tokenKey = StringFog.decrypt("")
    private var uuidKey = StringFog.decrypt("")
    private var lastTimeKey = StringFog.decrypt("")
    private var extKey = StringFog.decrypt("")
    private var sessionCountKey = StringFog.decrypt("")
    private var launchCountKey = StringFog.decrypt("")
    private var firstLaunchKey = StringFog.decrypt("")

    /**
     * This getter and those below query the provider on every access. With no host context, the
     * resolver is null and the default is returned.
     */
    val token: String
        get() = getToken(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val lastTime: Long
        get() = getLastTime(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val ext: String
        get() = getExt(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val uuid: String
        get() = getUuid(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val launchCount: Long
        get() = getLaunchCount(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val firstLaunch: Long
        get() = getFirstLaunch(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    val sessionCount: Long
        get() = getSessionCount(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""))

    @JvmStatic
    fun setToken(value: String) {
        putToken(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), value)
    }

    fun setLastTime(time: Long) {
        putLastTime(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), time)
    }

    fun setExt(value: String) {
        putExt(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), value)
    }

    fun setUuid(value: String) {
        putUuid(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), value)
    }

    fun setLaunchCount(count: Long) {
        putLaunchCount(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), count)
    }

    fun setFirstLaunch(time: Long) {
        putFirstLaunch(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), time)
    }

    fun setSessionCount(count: Long) {
        putSessionCount(ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt(""), count)
    }

    fun getToken(packageName: String): String {
        return queryString(packageName, tokenKey, "")
    }

    @JvmStatic
    fun putToken(packageName: String, value: String) {
        insertString(packageName, tokenKey, value)
    }

    fun getLastTime(packageName: String): Long {
        return queryLong(packageName, lastTimeKey, 0)
    }

    @JvmStatic
    fun putLastTime(packageName: String, time: Long) {
        insertLong(packageName, lastTimeKey, time)
    }

    fun getExt(packageName: String): String {
        return queryString(packageName, extKey, "")
    }

    @JvmStatic
    fun putExt(packageName: String, value: String) {
        insertString(packageName, extKey, value)
    }

    fun getUuid(packageName: String): String {
        return queryString(packageName, uuidKey, "")
    }

    fun putUuid(packageName: String, value: String) {
        insertString(packageName, uuidKey, value)
    }

    fun getLaunchCount(packageName: String): Long {
        return queryLong(packageName, launchCountKey, 0)
    }

    fun putLaunchCount(packageName: String, count: Long) {
        insertLong(packageName, launchCountKey, count)
    }

    fun getFirstLaunch(packageName: String): Long {
        return queryLong(packageName, firstLaunchKey, 0)
    }

    fun putFirstLaunch(packageName: String, time: Long) {
        insertLong(packageName, firstLaunchKey, time)
    }

    fun getSessionCount(packageName: String): Long {
        return queryLong(packageName, sessionCountKey, 0)
    }

    @JvmStatic
    fun putSessionCount(packageName: String, count: Long) {
        insertLong(packageName, sessionCountKey, count)
    }

    /**
     * A null sHostContext gives a null cursor, and readString then returns def. Any exception
     * thrown by the provider also returns def.
     */
    private fun queryString(packageName: String, key: String, def: String): String {
        try {
            val contentResolver = ArmadaManager.sHostContext?.contentResolver
            val cursor = contentResolver?.let {
                it.query(buildUri(packageName, key, PriorityContentProvider.getStringType()), null, null, null, null)
            }
            return readString(cursor, def)
        } catch (e: Exception) {
            e.printStackTrace()
            return def
        }
    }

    /**
     * When there is no host context, the insert is skipped; the caller cannot tell whether the
     * value was stored.
     */
    private fun insertString(packageName: String, key: String, value: String) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val contentResolver = ArmadaManager.sHostContext?.contentResolver
            if (contentResolver != null) {
                contentResolver.insert(buildUri(packageName, key, PriorityContentProvider.getStringType()), values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The long type tag is passed to buildUri here so that the URI differs from the one
     * queryString builds for the same key.
     */
    private fun queryLong(packageName: String, key: String, defValue: Long): Long {
        try {
            val contentResolver = ArmadaManager.sHostContext?.contentResolver
            val cursor = contentResolver?.let {
                it.query(buildUri(packageName, key, PriorityContentProvider.getLongType()), null, null, null, null)
            }
            return readLong(cursor, defValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return defValue
        }
    }

    /**
     * Mirrors insertString, but the value is put as a Long and the URI carries the long type tag.
     */
    private fun insertLong(packageName: String, key: String, value: Long) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val contentResolver = ArmadaManager.sHostContext?.contentResolver
            if (contentResolver != null) {
                contentResolver.insert(buildUri(packageName, key, PriorityContentProvider.getLongType()), values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildUri(packageName: String, key: String, type: String): Uri {
        return PriorityContentProvider.buildUri(packageName, key, type)
    }

    /**
     * Only the first row is read. An empty cursor keeps defValue, and the cursor is closed on both
     * paths.
     */
    private fun readString(cursor: Cursor?, defValue: String): String {
        if (cursor == null) return defValue
        var result = defValue
        if (cursor.moveToFirst()) {
            result = cursor.getString(0)
        }
        cursor.close()
        return result
    }

    /**
     * The column is read as a long from the first row; with no rows, defValue is returned after
     * the cursor is closed.
     */
    private fun readLong(cursor: Cursor?, defValue: Long): Long {
        if (cursor == null) return defValue
        var result = defValue
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0)
        }
        cursor.close()
        return result
    }
}
