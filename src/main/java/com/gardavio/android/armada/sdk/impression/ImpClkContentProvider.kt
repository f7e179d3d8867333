/*
 * Routes content-provider calls to one of three SQLite databases by matching the URI path against
 * four fixed paths: both impression paths go to the impression database, one path goes to the
 * cache database and one to the click database. onCreate must run first to build the helpers;
 * until then every open helper returns null and each operation falls back to its empty result.
 * Each operation opens its database through a read or write helper that turns open and disk I/O
 * failures into null. It then runs a single query, insert, delete or update on the table set for
 * that path. The companion builds the URIs callers pass in, all rooted at the authority from
 * ProviderAuthority.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ProviderAuthority

/**
 * A content provider which would store the impression events to different DBs.
 */
class ImpClkContentProvider : ContentProvider() {
    /**
     * These path constants are also the branch keys in query, insert, delete and update, so a URI
     * reaches a table only when its path equals one of them exactly.
     */
    companion object {
        private val BASE_PATH = StringFog.decrypt("")

        private val IMPRESSION_PATH = StringFog.decrypt("")

        private val IMPRESSION_ITEM_PATH = StringFog.decrypt("")

        private val CACHE_PATH = StringFog.decrypt("")

        private val CLICK_PATH = StringFog.decrypt("")

        /**
         * Uri.Builder.path replaces the root URI's path rather than appending to it, so the result
         * carries exactly one of the constants as its path.
         */
        fun impressionUri(context: Context): Uri {
            return rootUri(context).buildUpon().path(IMPRESSION_PATH).build()
        }

        fun impressionItemUri(context: Context): Uri {
            return rootUri(context).buildUpon().path(IMPRESSION_ITEM_PATH).build()
        }

        fun clickUri(context: Context): Uri {
            return rootUri(context).buildUpon().path(CLICK_PATH).build()
        }

        fun cacheUri(context: Context): Uri {
            return rootUri(context).buildUpon().path(CACHE_PATH).build()
        }

        /**
         * Scheme and authority come from ProviderAuthority.uriBuilder for this package and
         * provider class; the CRUD methods match only the path part.
         */
        fun rootUri(context: Context): Uri {
            return ProviderAuthority.uriBuilder(context, context.packageName, ImpClkContentProvider::class.java).build()
        }
    }

    /**
     * All three stay null until onCreate runs, and every database access goes through the
     * null-safe read and write helpers below.
     */
    private var impressionDb: ImpressionDatabaseHelper? = null
    private var cacheDb: ImpressionDbHelper? = null
    private var clickDb: ClickDatabaseHelper? = null

    /**
     * Returns null both before onCreate and when the file can't be opened or disk I/O fails. Any
     * other SQLiteException thrown while opening propagates to the caller.
     */
    private fun readImpressionDatabase(): SQLiteDatabase? {
        return try {
            impressionDb?.readableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Follows the same null rules as the read helper. For an SQLiteOpenHelper, the first writable
     * open may also run the helper's onCreate or onUpgrade.
     */
    private fun writeImpressionDatabase(): SQLiteDatabase? {
        return try {
            impressionDb?.writableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Uses the same pattern as the impression helpers, applied to the cache helper.
     */
    private fun readCacheDatabase(): SQLiteDatabase? {
        return try {
            cacheDb?.readableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    private fun writeCacheDatabase(): SQLiteDatabase? {
        return try {
            cacheDb?.writableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Uses the same pattern as the impression helpers, applied to the click helper.
     */
    private fun readClickDatabase(): SQLiteDatabase? {
        return try {
            clickDb?.readableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    private fun writeClickDatabase(): SQLiteDatabase? {
        return try {
            clickDb?.writableDatabase
        } catch (ex: SQLiteCantOpenDatabaseException) {
            ex.printStackTrace()
            null
        } catch (ex: SQLiteDiskIOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Returns false only when no Context is attached, which leaves all helpers null, so later
     * calls yield null or 0. Constructing a SQLiteOpenHelper does not open its file.
     */
    override fun onCreate(): Boolean {
        val ctx = context ?: return false
        impressionDb = ImpressionDatabaseHelper(ctx)
        cacheDb = ImpressionDbHelper(ctx)
        clickDb = ClickDatabaseHelper(ctx)
        return true
    }

    /**
     * Picks the database and table from the path, then delegates to SQLiteQueryBuilder with no
     * GROUP BY or HAVING. The caller's projection, selection, arguments and sort order pass
     * through unchanged. Returns null for an unknown path, an unavailable database, or an
     * SQLiteException thrown while querying.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val path = uri.path
        val queryBuilder = SQLiteQueryBuilder()
        val sqliteDb: SQLiteDatabase?
        when(path) {
            // Both impression paths read the impression database; the table each one queries is
            // the string set on its own branch.
            IMPRESSION_PATH -> {
                sqliteDb = readImpressionDatabase()
                queryBuilder.tables = StringFog.decrypt("")
            }
            IMPRESSION_ITEM_PATH -> {
                sqliteDb = readImpressionDatabase()
                queryBuilder.tables = StringFog.decrypt("")
            }
            CACHE_PATH -> {
                sqliteDb = readCacheDatabase()
                queryBuilder.tables = StringFog.decrypt("")
            }
            CLICK_PATH -> {
                sqliteDb = readClickDatabase()
                queryBuilder.tables = StringFog.decrypt("")
            }
            else -> return null
        }

        // Every matching branch assigns sqliteDb, so a null here means the helper was missing or
        // its database could not be opened.
        val result = sqliteDb ?: return null
        return try {
            queryBuilder.query(result, projection, selection, selectionArgs, null, null, sortOrder)
        } catch (ex: SQLiteException) {
            return null
        }
    }

    /**
     * Always returns a Uri and never null. Its text is the request path, a slash and the new row
     * id, so callers must check for a trailing -1 to detect failure.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = uri.path
        // -1 is also what SQLiteDatabase.insert returns on a failed insert, so an unknown path, a
        // missing database, a thrown SQLException and a rejected row all end with the same id.
        var insertId: Long = -1
        try {
            when(path) {
                IMPRESSION_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        insertId = sqliteDb.insert(StringFog.decrypt(""), null, values)
                    }
                }
                IMPRESSION_ITEM_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        insertId = sqliteDb.insert(StringFog.decrypt(""), null, values)
                    }
                }
                CACHE_PATH-> {
                    val sqliteDb = writeCacheDatabase()
                    if (null != sqliteDb) {
                        insertId = sqliteDb.insert(StringFog.decrypt(""), null, values)
                    }
                }
                CLICK_PATH-> {
                    val sqliteDb = writeClickDatabase()
                    if (null != sqliteDb) {
                        insertId = sqliteDb.insert(StringFog.decrypt(""), null, values)
                    }
                }
            }
        } catch (sqlEx: SQLException) {
            sqlEx.printStackTrace()
        }
        // For request path /p and row id 7 this parses "/p/7", a relative Uri with no scheme or
        // authority. For a URI with no path, the template yields "null/-1".
        return Uri.parse("$path/$insertId")

    }

    /**
     * Returns the number of rows removed, or 0 for an unknown path, an unavailable database or any
     * SQLException. A null selection is passed straight to SQLiteDatabase.delete, which then
     * removes every row of the table.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val path = uri.path
        var deleteRow = 0
        try {
            when(path) {
                IMPRESSION_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        deleteRow = sqliteDb.delete(StringFog.decrypt(""), selection, selectionArgs)
                    }
                }
                IMPRESSION_ITEM_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        deleteRow = sqliteDb.delete(StringFog.decrypt(""), selection, selectionArgs)
                    }
                }
                CACHE_PATH-> {
                    val sqliteDb = writeCacheDatabase()
                    if (null != sqliteDb) {
                        deleteRow = sqliteDb.delete(StringFog.decrypt(""), selection, selectionArgs)
                    }
                }
                CLICK_PATH-> {
                    val sqliteDb = writeClickDatabase()
                    if (null != sqliteDb) {
                        deleteRow =  sqliteDb.delete(StringFog.decrypt(""), selection, selectionArgs)
                    }
                }
            }
        } catch (sqlEx: SQLException) {
            //Ignore
        }
        return deleteRow
    }

    /**
     * Uses the same routing and the same 0 fallback as delete. Values, selection and arguments
     * reach SQLiteDatabase.update unchanged, so a null selection updates every row of the routed
     * table.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        val path = uri.path
        var updateRow = 0
        try {
            when(path) {
                IMPRESSION_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        updateRow =  sqliteDb.update(StringFog.decrypt(""), values, selection, selectionArgs)
                    }
                }
                IMPRESSION_ITEM_PATH-> {
                    val sqliteDb = writeImpressionDatabase()
                    if (null != sqliteDb) {
                        updateRow =  sqliteDb.update(StringFog.decrypt(""), values, selection, selectionArgs)
                    }
                }
                CACHE_PATH-> {
                    val sqliteDb = writeCacheDatabase()
                    if (null != sqliteDb) {
                        updateRow = sqliteDb.update(StringFog.decrypt(""), values, selection, selectionArgs)
                    }
                }
                CLICK_PATH-> {
                    val sqliteDb = writeClickDatabase()
                    if (null != sqliteDb) {
                        updateRow = sqliteDb.update(StringFog.decrypt(""), values, selection, selectionArgs)
                    }
                }
            }
        } catch (sqlEx: SQLException) {
            //Ignore
        }
        return updateRow
    }

    /**
     * Returns no MIME type for any URI, including the four handled paths.
     */
    override fun getType(uri: Uri): String? {
        return null
    }
}
