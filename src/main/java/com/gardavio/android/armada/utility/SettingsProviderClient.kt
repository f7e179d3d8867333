/*
 * Reads and writes typed preference values by sending each call to a content provider, at a URI
 * that SettingsContentProvider.buildUri builds from the key and a type tag. Getters query that URI
 * and read column 0 of the first row through a per-type helper. That helper closes the cursor and
 * returns the caller's default when the cursor is null or has no rows. Setters insert a
 * ContentValues holding the single key/value pair. Each provider call is wrapped so an exception
 * is printed and swallowed: getters then return the default and setters leave storage unchanged.
 */
package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.`fun`.pocket.games.StringFog

/**
 * Only the context is kept, and its contentResolver is fetched on every call, so nothing is cached
 * here.
 */
class SettingsProviderClient(private val context: Context) {

    companion object {
        /**
         * These type tags are passed to buildUri along with the key, and each get/put pair uses
         * the tag matching its Kotlin type.
         */
        val INT_TYPE = StringFog.decrypt("")
        val LONG_TYPE = StringFog.decrypt("")
        val FLOAT_TYPE = StringFog.decrypt("")
        val BOOLEAN_TYPE = StringFog.decrypt("")
        val STRING_TYPE = StringFog.decrypt("")

        /**
         * All five read helpers work the same way. A null cursor gives the default, and a cursor
         * with no rows is closed and gives the default. Otherwise the value in column 0 of the
         * first row is returned after the cursor is closed.
         */
        private fun readStringColumn(cursor: Cursor?, defaultValue: String?): String? {
            cursor ?: return defaultValue
            var value = defaultValue
            if (cursor.moveToFirst()) {
                value = cursor.getString(0)
            }
            cursor.close()
            return value
        }

        private fun readBooleanColumn(cursor: Cursor?, defaultValue: Boolean): Boolean {
            cursor ?: return defaultValue
            var value = defaultValue
            if (cursor.moveToFirst()) {
                // Any positive int reads as true, while 0 and negative values read as false.
                value = cursor.getInt(0) > 0
            }
            cursor.close()
            return value
        }

        private fun readIntColumn(cursor: Cursor?, defaultValue: Int): Int {
            cursor ?: return defaultValue
            var value = defaultValue
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0)
            }
            cursor.close()
            return value
        }

        private fun readLongColumn(cursor: Cursor?, defaultValue: Long): Long {
            cursor ?: return defaultValue
            var value = defaultValue
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0)
            }
            cursor.close()
            return value
        }

        private fun readFloatColumn(cursor: Cursor?, defaultValue: Float): Float {
            cursor ?: return defaultValue
            var value = defaultValue
            if (cursor.moveToFirst()) {
                value = cursor.getFloat(0)
            }
            cursor.close()
            return value
        }
    }

    fun getString(key: String, defaultValue: String?): String? {
        try {
            // If query itself throws, no cursor exists, and the catch below returns defaultValue.
            val cursor = context.contentResolver.query(
                uriFor(key, STRING_TYPE),
                null, null,
                null, null
            )
            return readStringColumn(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun getLong(key: String, defaultValue: Long): Long {
        try {
            val cursor = context.contentResolver.query(
                uriFor(key, LONG_TYPE),
                null, null,
                null, null
            )
            return readLongColumn(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        try {
            val cursor = context.contentResolver.query(
                uriFor(key, FLOAT_TYPE),
                null, null,
                null, null
            )
            return readFloatColumn(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        try {
            val cursor = context.contentResolver.query(
                uriFor(key, BOOLEAN_TYPE),
                null, null,
                null, null
            )
            return readBooleanColumn(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun getInt(key: String, defaultValue: Int): Int {
        try {
            val cursor = context.contentResolver.query(
                uriFor(key, INT_TYPE),
                null, null,
                null, null
            )
            return readIntColumn(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun putString(key: String, value: String?) {
        val values = ContentValues()
        // The key doubles as the ContentValues column name, so the provider receives it both in
        // the URI and in the values.
        values.put(key, value)
        try {
            // The Uri that insert returns is not checked, so the write counts as done unless
            // insert throws.
            context.contentResolver.insert(uriFor(key, STRING_TYPE), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putLong(key: String, value: Long) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(uriFor(key, LONG_TYPE), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(uriFor(key, BOOLEAN_TYPE), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putInt(key: String, value: Int) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(uriFor(key, INT_TYPE), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putFloat(key: String, value: Float) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(uriFor(key, FLOAT_TYPE), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every get and put builds its URI here, so changing the tag for a type changes the URI for
     * every accessor of that type.
     */
    private fun uriFor(key: String, type: String): Uri {
        return SettingsContentProvider.buildUri(key, type)
    }
}
