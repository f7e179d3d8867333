/*
 * Exposes one SQLite cache table through a ContentProvider, using a CacheDbHelper created in
 * onCreate. Query, insert, delete and update each lock on the provider, open the database through
 * getters that yield null when it cannot be opened, and act on ProviderCacheStore.tableName
 * whatever uri is passed in. Failures become fallback results instead of exceptions: a null
 * cursor, a count of 0, or an insert uri ending in -1.
 */
package com.gardavio.android.armada.cache

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import com.`fun`.pocket.games.StringFog

class CachedImageContentProvider : ContentProvider() {

    private var dbHelper: CacheDbHelper? = null

    override fun onCreate(): Boolean {
        val context = context!!
        dbHelper = CacheDbHelper(context)
        return true
    }

    /**
     * Yields null when the helper is missing or the database cannot be opened or read from disk;
     * other exceptions propagate to the caller.
     */
    private val readableDatabase: SQLiteDatabase?
        get() {
            try {
                return if (dbHelper != null) dbHelper!!.readableDatabase else null
            } catch (e: SQLiteCantOpenDatabaseException) {
                e.printStackTrace()
            } catch (e: SQLiteDiskIOException) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * Same fallback as readableDatabase, used by the write operations.
     */
    private val writableDatabase: SQLiteDatabase?
        get() {
            try {
                return if (dbHelper != null) dbHelper!!.writableDatabase else null
            } catch (e: SQLiteCantOpenDatabaseException) {
                e.printStackTrace()
            } catch (e: SQLiteDiskIOException) {
                e.printStackTrace()
            }

            return null
        }

    override fun query(uri: Uri,
                       projection: Array<String>?,
                       selection: String?,
                       selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        var result: Cursor?

        synchronized(this) {
            // Returning inside synchronized releases the lock; a null cursor here means the
            // database was unavailable.
            val db = readableDatabase ?: return null

            val builder = SQLiteQueryBuilder()
            builder.tables = ProviderCacheStore.tableName

            try {
                // No grouping or having clause is applied, and selection, arguments and sort order
                // pass straight to the table query.
                result = builder.query(
                        db, projection,
                        selection, selectionArgs,
                        null, null,
                        sortOrder)
            } catch (e: SQLiteException) {
                return null
            }
        }

        return result
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var result: Uri?

        synchronized(this) {
            val db = writableDatabase
            // The value -1 stays when the database is missing or the insert throws, and
            // SQLiteDatabase.insert also returns -1 on failure, so every failure yields the same
            // uri suffix.
            var rowId: Long = -1

            if (db != null) {
                try {
                    rowId = db.insert(ProviderCacheStore.tableName, null, values)
                } catch (e: SQLiteException) {

                }

            }
            // The returned uri is built from the companion's contentUri and the row id, not from
            // the uri argument.
            result = Uri.parse("$contentUri/$rowId")
        }

        return result
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var result = 0

        synchronized(this) {
            val db = writableDatabase ?: return 0


            try {
                // A result of 0 also covers an unavailable database or an SQLite error, so callers
                // cannot tell those apart from no matching rows.
                result = db.delete(ProviderCacheStore.tableName, selection, selectionArgs)
            } catch (e: SQLiteException) {
                return 0
            }

        }

        return result
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        var result = 0

        synchronized(this) {
            val db = writableDatabase ?: return 0


            try {
                // As in delete, 0 is returned for no matches, a missing database and an SQLite
                // error alike.
                result = db.update(ProviderCacheStore.tableName, values, selection, selectionArgs)
            } catch (e: SQLiteException) {
                return 0
            }

        }

        return result
    }

    override fun getType(uri: Uri): String? {
        // Not supported
        return null
    }

    companion object {

        private var authority: String = StringFog.decrypt("")
        private var contentUri: String = StringFog.decrypt("")

        /**
         * Joins fixed parts with the app's package name, the authority and contentUri, so the uri
         * differs for each package name.
         */
        fun buildContentUri(context: Context): Uri {
            return Uri.parse(StringFog.decrypt("") + context.packageName +
                StringFog.decrypt("") + authority +
                StringFog.decrypt("") + contentUri)
        }
    }
}
