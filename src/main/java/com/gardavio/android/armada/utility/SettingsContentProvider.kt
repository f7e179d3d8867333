/*
 * Shares key/value settings between processes through a ContentProvider. insert passes each
 * ContentValues entry to PreferenceWriteHandler, which commits it to SharedPreferences on a
 * background HandlerThread, and it also updates an in-memory cache right away. query reads the
 * cache first; on a miss it reads SharedPreferences using the type segment of the uri, caches any
 * non-null result and returns it in a one-column MatrixCursor. The cache is a companion HashMap,
 * so every provider instance in the process shares it. Because insert updates the cache before the
 * queued commit runs, a query in the same process sees the new value at once.
 */
package com.gardavio.android.armada.utility

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * 多进程间配置信息传递
 *
 */
class SettingsContentProvider : ContentProvider() {
    //写入线程异步回调
    private lateinit var writer: PreferenceWriteHandler

    companion object {
        private var authorityPart = StringFog.decrypt("")
        private var pathPart = StringFog.decrypt("")

        @JvmField
        val prefsName = StringFog.decrypt("")

        /**
         * Maps each key to the last value inserted or read for it, in the form query hands back to
         * callers.
         */
        private val cache = HashMap<String, Any>()

        /**
         * Appends subPath1 and subPath2 as two more path segments. query reads segment 1 as the
         * key and segment 2 as the type, so the path before subPath1 must hold exactly one segment
         * for these to line up.
         */
        fun buildUri(subPath1: String, subPath2: String): Uri {
            return Uri.parse(
                StringFog.decrypt("")+
                    ArmadaManager.sHostContext?.packageName + StringFog.decrypt("")
                        + authorityPart + StringFog.decrypt("")
                        + pathPart
            ).buildUpon().appendPath(subPath1).appendPath(subPath2).build()
        }
    }

    /**
     * The dedicated thread keeps SharedPreferences commits off the caller's thread. If context is
     * null, the handler gets null preferences and drops every write message.
     */
    override fun onCreate(): Boolean {
        val t = HandlerThread(StringFog.decrypt(""))
        t.start()
        writer = PreferenceWriteHandler(t.looper,
            context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
        return true
    }

    /**
     * Returns the same MIME type string for every uri.
     */
    override fun getType(uri: Uri): String {
        return StringFog.decrypt("") + authorityPart + StringFog.decrypt("")
    }

    /**
     * Queues a typed write for each entry, updates the cache straight away, and always returns
     * null instead of a row uri.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values == null) return null
        values.valueSet().forEach {
            val key = it.key
            val value = it.value
            // A null value queues a removal. The when below then falls through to else, because
            // null matches none of the type checks.
            value ?: let { writer.removeKey(key) }
            // Only String, Boolean, Long, Int and Float are persisted. Any other type, such as
            // Double, reaches else and is not written.
            when (value) {
                is String -> {
                    writer.writeString(key, value)
                }
                is Boolean -> {
                    writer.writeBoolean(key, value)
                }
                is Long -> {
                    writer.writeLong(key, value)
                }
                is Int -> {
                    writer.writeInt(key, value)
                }
                is Float -> {
                    writer.writeFloat(key, value)
                }
                else -> Unit
            }
            if (value == null) {
                cache.remove(key)
            } else {
                // Booleans are cached as 1 or 0 to match the form query returns; for example, true
                // becomes 1.
                cache[key] = if (value is Boolean) (if (value) 1 else 0) else value
            }
        }
        return null
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?,
    ): Cursor? {
        return context?.let { context ->
            val key = uri.pathSegments[1]
            val type = uri.pathSegments[2]
            // The cursor has one column named after the key and holds at most one row.
            val cursor = MatrixCursor(arrayOf(key))
            // A cache hit returns at once without opening SharedPreferences.
            if (cache.containsKey(key))
                (cache[key] as? Any?)?.let {
                    cursor.newRow().add(it)
                    return cursor
                }
            val value = let {
                val sharedPreferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE)
                when {
                    // The outer true branch is always taken. The result is null when the key is
                    // absent or the type segment matches none of the listed types.
                    true -> when {
                        sharedPreferences.contains(key) -> when (type) {
                            SettingsProviderClient.STRING_TYPE -> sharedPreferences.getString(key,
                                null)
                            // Booleans come back as 1 or 0, the same form that insert caches.
                            SettingsProviderClient.BOOLEAN_TYPE -> if (sharedPreferences.getBoolean(
                                    key, false)
                            ) 1 else 0
                            SettingsProviderClient.LONG_TYPE -> sharedPreferences.getLong(key, 0L)
                            SettingsProviderClient.INT_TYPE -> sharedPreferences.getInt(key, 0)
                            SettingsProviderClient.FLOAT_TYPE -> sharedPreferences.getFloat(key, 0F)
                            else -> null
                        }
                        else -> null
                    }
                    else -> null
                }
            }

            // A null value returns the empty cursor and caches nothing, so a later query for the
            // key tries SharedPreferences again.
            value ?: (let {
                return@query cursor
            })

            cache[key] = value

            cursor.newRow().add(value)
            cursor
        }
    }

    /**
     * Deletes nothing and reports zero rows; removal goes through insert with a null value
     * instead.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?):
            Int {
        return 0
    }

    /**
     * Changes nothing and reports zero rows; insert carries all writes.
     */
    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        return 0
    }

    /**
     * Each write method packs the key under keyName and the value under keyValue into a Bundle
     * with a what code. handleMessage then commits the matching edit on the looper's thread.
     */
    private class PreferenceWriteHandler(looper: Looper, private val preferences: SharedPreferences?) : Handler(looper) {
        companion object {
            /**
             * Each write method must use the same code as the branch in handleMessage that reads
             * its type.
             */
            private var removeWhat = 1
            private var longWhat = 2
            private var intWhat = 3
            private var stringWhat = 4
            private var booleanWhat = 5
            private var floatWhat = 6

            private var keyName = StringFog.decrypt("")
            private var keyValue = StringFog.decrypt("")
        }

        override fun handleMessage(msg: Message) {
            // If preferences or the message data is missing, the message is dropped.
            preferences ?: return
            val data = msg.data ?: return
            val key = data.getString(keyName)
            // A missing or empty key is ignored, so nothing is written for it.
            if (!TextUtils.isEmpty(key)) {
                val keyWhat = msg.what
                // commit runs synchronously on this thread. An exception is printed and that one
                // write is lost; it is not retried.
                try {
                    if (keyWhat == removeWhat) {
                        preferences.edit().remove(key).commit()
                    } else if (keyWhat == longWhat) {
                        preferences.edit().putLong(key, data.getLong(keyValue)).commit()
                    } else if (keyWhat == intWhat) {
                        preferences.edit().putInt(key, data.getInt(keyValue)).commit()
                    } else if (keyWhat == stringWhat) {
                        preferences.edit().putString(key, data.getString(keyValue)).commit()
                    } else if (keyWhat == booleanWhat) {
                        preferences.edit().putBoolean(key, data.getBoolean(keyValue)).commit()
                    } else if (keyWhat == floatWhat) {
                        preferences.edit().putFloat(key, data.getFloat(keyValue)).commit()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Each write method posts a message and returns at once. Messages are handled in the order
         * they were sent, so the last write for a key wins.
         */
        fun writeLong(key: String, value: Long) {
            val msg = Message()
            msg.what = longWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            bundle.putLong(keyValue, value)
            msg.data = bundle
            sendMessage(msg)
        }

        fun writeInt(key: String, value: Int) {
            val msg = Message()
            msg.what = intWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            bundle.putInt(keyValue, value)
            msg.data = bundle
            sendMessage(msg)
        }

        fun writeString(key: String, value: String) {
            val msg = Message()
            msg.what = stringWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            bundle.putString(keyValue, value)
            msg.data = bundle
            sendMessage(msg)
        }

        fun writeFloat(key: String, value: Float) {
            val msg = Message()
            msg.what = floatWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            bundle.putFloat(keyValue, value)
            msg.data = bundle
            sendMessage(msg)
        }

        fun writeBoolean(key: String, value: Boolean) {
            val msg = Message()
            msg.what = booleanWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            bundle.putBoolean(keyValue, value)
            msg.data = bundle
            sendMessage(msg)
        }

        /**
         * A removal carries only the key, since no value is needed.
         */
        fun removeKey(key: String) {
            val msg = Message()
            msg.what = removeWhat
            val bundle = Bundle()
            bundle.putString(keyName, key)
            msg.data = bundle
            sendMessage(msg)
        }
    }
}
