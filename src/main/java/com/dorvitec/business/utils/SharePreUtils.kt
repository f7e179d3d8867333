/*
 * Caches preference values per type in memory and persists them to SharedPreferences through two
 * write paths. The put methods and removeKey update the cache at once and post a message to a
 * background handler thread, which commits edits in posting order. setIntValue and setStringValue
 * instead commit on the caller's thread and then make the handler switch to a freshly fetched
 * preferences instance. Reads check the type's cache first, then fall back to the file and cache
 * what they read. The SettingId and string-key getters also try a package resource named after the
 * key before the caller's default, and a single shared instance is created lazily by getInstance.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.config.SettingConst
import com.dorvitec.business.config.SettingId

/**
 * Util for SharedPreferences
 *
 */
@Suppress("unused")
class SharePreUtils private constructor(context: Context) {
    /**
     * Backing [SharedPreferences]
     */
    private var mPrefs: SharedPreferences

    /**
     * Handler for editing [SharedPreferences]
     */
    private val mHandler: SharedPreferenceHandler
    /**
     * Per-type read caches; a key present with a null value (as removeKey leaves it) makes the
     * getters return the caller's default without reading the file.
     */
    private val mLongMap = HashMap<String?, Long?>()
    private val mIntMap = HashMap<String?, Int?>()
    private val mStringMap = HashMap<String?, String?>()
    private val mBoolMap = HashMap<String?, Boolean?>()

    /**
     * @return whether [SharedPreferences] contains the key
     */
    operator fun contains(key: String): Boolean {
        // True when any cache holds a non-null value; otherwise the file is asked only if the long
        // cache lacks the key, so a removed key reports false before the handler has committed the
        // removal.
        return mLongMap[key] != null || mIntMap[key] != null || mStringMap[key] != null || mBoolMap[key] != null
                // removeKey leaves null in every map until the removal reaches the file
                || !mLongMap.containsKey(key) && mPrefs.contains(key)
    }

    /**
     * Getters return defaults immediately after this call, while the file entry is removed later
     * on the handler thread.
     */
    fun removeKey(key: String): SharePreUtils {
        mIntMap[key] = null
        mLongMap[key] = null
        mStringMap[key] = null
        mBoolMap[key] = null
        mHandler.remove(key)
        return this
    }

    /**
     * Put boolean value
     *
     * @param key key
     * @param value value
     * @return SharePreUtils
     */
    fun putBoolean(key: String, value: Boolean): SharePreUtils {
        // Caching first lets a getBoolean right after this call see the value before the queued
        // commit has run.
        mBoolMap[key] = value
        mHandler.sendBoolean(key, value)
        return this
    }

    /**
     * Get boolean value
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return boolean value
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // containsKey rather than a null check, so a null entry means removed and yields
        // defaultValue instead of reading a file that may still hold the old value.
        if (mBoolMap.containsKey(key)) {
            return mBoolMap[key] ?: defaultValue
        }
        // A file miss caches defaultValue itself: getBoolean("k", false) with no stored entry
        // caches false, and a later getBoolean("k", true) still returns false.
        val value = mPrefs.getBoolean(key, defaultValue)
        mBoolMap[key] = value
        return value
    }

    /**
     * Put int value
     *
     * @param key key
     * @param value value
     * @return SharePreUtils
     */
    fun putInt(key: String, value: Int): SharePreUtils {
        mIntMap[key] = value
        mHandler.sendInt(key, value)
        return this
    }

    /**
     * Get int value
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return int value
     */
    fun getInt(key: String, defaultValue: Int): Int {
        if (mIntMap.containsKey(key)) {
            return mIntMap[key] ?: defaultValue
        }
        // 隐藏的键为空时不同类型的值共用同一个键：类型不符时按未保存处理，返回默认值
        val value = try { mPrefs.getInt(key, defaultValue) } catch (e: ClassCastException) { defaultValue }
        // As with booleans, the first call's default or fallback is cached and wins over later
        // calls' defaults.
        mIntMap[key] = value
        return value
    }

    /**
     * Put long value
     *
     * @param key key
     * @param value value
     * @return SharePreUtils
     */
    fun putLong(key: String, value: Long): SharePreUtils {
        mLongMap[key] = value
        mHandler.sendLong(key, value)
        return this
    }

    /**
     * Get long value
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return long value
     */
    fun getLong(key: String, defaultValue: Long): Long {
        if (mLongMap.containsKey(key)) {
            return mLongMap[key] ?: defaultValue
        }
        // A value stored under another type throws ClassCastException here, which yields and
        // caches defaultValue.
        val value = try { mPrefs.getLong(key, defaultValue) } catch (e: ClassCastException) { defaultValue }
        mLongMap[key] = value
        return value
    }

    /**
     * Put String value
     *
     * @param key key
     * @param value value
     * @return SharePreUtils
     */
    fun putString(key: String, value: String?): SharePreUtils {
        // A null value is cached as null, so getString then returns the caller's default;
        // SharedPreferences treats putString with null as a removal.
        mStringMap[key] = value
        mHandler.sendString(key, value)
        return this
    }

    /**
     * Get String value
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return String value
     */
    fun getString(key: String, defaultValue: String?): String? {
        if (mStringMap.containsKey(key)) {
            return mStringMap[key] ?: defaultValue
        }
        // Unlike the other getters, a null default caches null, so a later call's non-null
        // defaultValue is returned instead.
        val value = mPrefs.getString(key, defaultValue)
        mStringMap[key] = value
        return value
    }

    /**
     * set String key/value
     * @param id, key of preference
     * @param value, value to put
     */
    fun setStringValue(id: SettingId, value: String?) {
        setStringValue(getKey(id), value)
    }

    /**
     * get int value
     * @param id, key of preferences
     * @return int value in preferences
     */
    fun getIntValue(id: SettingId): Int {
        // 0 is used when neither the file nor a matching resource has the key.
        return getIntValue(getKey(id), 0)
    }

    /**
     * set int key/value
     * @param id, key of preference
     * @param value, value to put
     */
    fun setIntValue(id: SettingId, value: Int) {
        setIntValue(getKey(id), value)
    }

    /**
     * set int key/value
     */
    private fun setIntValue(key: String?, value: Int) {
        // Synchronous path: commits on the calling thread instead of posting to the handler, then
        // writeBack refreshes the handler's instance.
        mIntMap[key] = value
        val editor = mPrefs.edit()
        editor.putInt(key, value)
        writeBack(editor)
    }

    /**
     * get String value
     * @return String value in preferences
     */
    fun getStringValue(id: SettingId): String? {
        // Falls back to SettingConst.EMPTY_STRING rather than null when no stored value or
        // resource exists.
        return getStringValue(getKey(id), SettingConst.EMPTY_STRING)
    }

    /**
     * update preferences
     */
    private fun updatePreferences(context: Context) {
        // The handler installs this instance only when its queue reaches the update message, so
        // edits posted before it still go to the previous instance.
        mPrefs = wwkk.app().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE)
        mHandler.updateSharedPreferences(mPrefs)
    }

    /**
     * get key by [id]
     * @param id key in settings
     * @return key in [mPrefs]
     */
    private fun getKey(id: SettingId?): String? {
        // A null id gives a null key; getIntValue then returns 0 and getStringValue null.
        return id?.baseKey
    }

    /**
     * set String key/value
     */
    fun setStringValue(key: String?, value: String?) {
        mStringMap[key] = value
        val editor = mPrefs.edit()
        editor.putString(key, value)
        writeBack(editor)
    }

    /**
     * set value to [SharedPreferences] synchronously
     */
    private fun writeBack(editor: SharedPreferences.Editor) {
        // commit blocks until the value is written, so the refresh below runs after the edit is on
        // disk.
        editor.commit()
        updatePreferences(wwkk.app())
    }

    private fun getDefaultValueFromRes(context: Context, key: String): Any? {
        // The name is the package name, a fixed separator and the key; the lookups below try three
        // resource types in turn and read the first hit as integer, string or boolean.
        val resName = wwkk.app().packageName + StringFog.decrypt("") + key
        val resources = context.resources
        var resId: Int
        var value: Any? = null
        try {
            resId = resources.getIdentifier(resName, StringFog.decrypt(""), null)
            // getIdentifier returns 0 when no resource matches, hence the > 0 checks.
            if (resId > 0) {
                value = resources.getInteger(resId)
            } else {
                resId = resources.getIdentifier(resName, StringFog.decrypt(""), null)
                value = if (resId > 0) {
                    context.getString(resId)
                } else {
                    resId = resources.getIdentifier(resName, StringFog.decrypt(""), null)
                    if (resId > 0) {
                        resources.getBoolean(resId)
                    } else {
                        // No resource of any of the three types: null tells callers to use their
                        // own default.
                        return null
                    }
                }
            }
        } catch (e: Exception) {
            // Lookup or read failures are only logged; value is still null at that point, so
            // callers fall back to their default.
            e.printStackTrace()
        }
        return value
    }

    /**
     * get int value
     * @return int value in preferences
     */
    private fun getIntValue(key: String?, defaultValue: Int): Int {
        // A null key returns 0 even when defaultValue differs.
        if (key == null) {
            return 0
        }
        // A stored value wins over a resource; a resource value is neither cached nor written, so
        // it is looked up again on every call while the key is absent.
        return if (contains(key)) {
            getInt(key, defaultValue)
        } else {
            val defVal = getDefaultValueFromRes(wwkk.app(), key)
                    ?: return defaultValue
            defVal as Int
        }
    }

    /**
     * get String value
     * @return String value in preferences
     */
    fun getStringValue(key: String?, defaultValue: String?): String? {
        // A null key returns null, ignoring defaultValue.
        if (key == null) {
            return null
        }
        return if (contains(key)) {
            getString(key, defaultValue)
        } else {
            val defVal = getDefaultValueFromRes(wwkk.app(), key)
                    ?: return defaultValue
            defVal as String
        }
    }

    fun getBooleanValue(key: String, subKey: String, defaultValue: Boolean): Boolean {
        // key and subKey are joined with a fixed separator into one stored key, read through the
        // cached path.
        val finalKey = key + StringFog.decrypt("") + subKey
        return getBoolean(finalKey, defaultValue)
    }

    fun setBooleanValue(key: String, subKey: String, value: Boolean) {
        val finalKey = key + StringFog.decrypt("") + subKey
        // Goes through putBoolean, so this write is asynchronous like the other put calls.
        putBoolean(finalKey, value)
    }

    /**
     * Applies queued edits on the HandlerThread created in init; one looper drains the messages
     * one at a time, so edits commit in the order they were posted.
     */
    private class SharedPreferenceHandler(looper: Looper,
                                          private var sharedPreferences: SharedPreferences?) : Handler(looper) {
        /**
         * Read when the update message is handled, so several pending updates all install the
         * newest instance.
         */
        private var mUpdatedSharedPreferences: SharedPreferences? = null
        internal fun updateSharedPreferences(updated: SharedPreferences?) {
            mUpdatedSharedPreferences = updated
            sendEmptyMessage(MSG_UPDATE_PREFERENCE)
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_PREFERENCE) {
                sharedPreferences = mUpdatedSharedPreferences
                return
            }
            // Messages with no instance, no bundle or an empty key are dropped without error.
            if (sharedPreferences == null) {
                return
            }
            val data = msg.data ?: return
            val key = data.getString(EXTRA_KEY)
            if (TextUtils.isEmpty(key)) {
                return
            }
            // Each edit commits on this thread; a failure is logged and the message discarded,
            // while the caches keep the new value.
            try {
                when (msg.what) {
                    MSG_REMOVE -> sharedPreferences!!.edit().remove(key).commit()
                    MSG_SET_LONG -> {
                        val value = data.getLong(EXTRA_VALUE)
                        sharedPreferences!!.edit().putLong(key, value).commit()
                    }
                    MSG_SET_INT -> {
                        val value = data.getInt(EXTRA_VALUE)
                        sharedPreferences!!.edit().putInt(key, value).commit()
                    }
                    MSG_SET_STRING -> {
                        val value = data.getString(EXTRA_VALUE)
                        sharedPreferences!!.edit().putString(key, value).commit()
                    }
                    MSG_SET_BOOL -> {
                        val value = data.getBoolean(EXTRA_VALUE)
                        sharedPreferences!!.edit().putBoolean(key, value).commit()
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Each send method puts the key under EXTRA_KEY and, except here, the value under
         * EXTRA_VALUE, which handleMessage reads back.
         */
        internal fun remove(key: String) {
            val msg = Message()
            msg.what = MSG_REMOVE
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            msg.data = bundle
            sendMessage(msg)
        }

        internal fun sendLong(key: String, value: Long) {
            val msg = Message()
            msg.what = MSG_SET_LONG
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putLong(EXTRA_VALUE, value)
            msg.data = bundle
            sendMessage(msg)
        }

        internal fun sendInt(key: String, value: Int) {
            val msg = Message()
            msg.what = MSG_SET_INT
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putInt(EXTRA_VALUE, value)
            msg.data = bundle
            sendMessage(msg)
        }

        internal fun sendString(key: String, value: String?) {
            val msg = Message()
            msg.what = MSG_SET_STRING
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putString(EXTRA_VALUE, value)
            msg.data = bundle
            sendMessage(msg)
        }

        internal fun sendBoolean(key: String, value: Boolean) {
            val msg = Message()
            msg.what = MSG_SET_BOOL
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putBoolean(EXTRA_VALUE, value)
            msg.data = bundle
            sendMessage(msg)
        }

        companion object {
            /**
             * MSG_UPDATE_PREFERENCE is handled before the instance and bundle guards because it
             * carries no bundle.
             */
            private const val MSG_UPDATE_PREFERENCE = 1
            private const val MSG_REMOVE = 2
            private const val MSG_SET_LONG = 3
            private const val MSG_SET_INT = 4
            private const val MSG_SET_STRING = 5
            private const val MSG_SET_BOOL = 6
            private val EXTRA_KEY = StringFog.decrypt("")
            private val EXTRA_VALUE = StringFog.decrypt("")
        }
    }

    companion object {
        /**
         * Name used by updatePreferences when re-fetching preferences after a synchronous write.
         */
        @JvmField
        val PREFERENCES_NAME = StringFog.decrypt("")
        @Volatile
        private var sInstance: SharePreUtils? = null
        @JvmField
        val APPSFLYER_NEXT_ACTIVE_TIME = StringFog.decrypt("")
        @JvmField
        val FIRST_INSTALL_TIME = StringFog.decrypt("")
        @JvmField
        val EFFECTIVE_OPEN = StringFog.decrypt("")
        @JvmField
        val CATEGORY_RETENTION_REPORTED = StringFog.decrypt("")
        @JvmField
        val WKBASE_LAST_ACTIVATE_SUCCESS_TIME = StringFog.decrypt("")
        @JvmField
        val ADVERTISING_ID = StringFog.decrypt("")
        /**
         * Set once, inside the lock, when the instance is built; read-only outside the companion.
         */
        @get:JvmName("isInitialized")
        var isInitialized : Boolean = false
            private set
        @JvmStatic
        fun getInstance(): SharePreUtils = getInstance(wwkk.app())
        @JvmStatic
        fun getInstance(context: Context): SharePreUtils {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = SharePreUtils(context)
                        isInitialized = true
                    }
                }

            }
            return sInstance!!
        }
    }

    /**
     * Runs after the field initializers, so the caches exist before any call; the HandlerThread
     * started here is not quit anywhere in this class.
     */
    init {
        mPrefs = context.getSharedPreferences(StringFog.decrypt(""), Context.MODE_PRIVATE)
        val handlerThread = HandlerThread(StringFog.decrypt(""))
        handlerThread.start()
        // The handler starts with the same instance as mPrefs; only updatePreferences changes it.
        mHandler = SharedPreferenceHandler(handlerThread.looper, mPrefs)
    }
}
