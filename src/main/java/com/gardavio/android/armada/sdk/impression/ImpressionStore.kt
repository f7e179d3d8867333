/*
 * Persists ImpressionStats records in a local SQLite database and reads them back. open builds a
 * DatabaseHelper and keeps its writable handle in database; until that succeeds, every read and
 * write returns early or yields an empty list. save and remove each hand one record to an
 * AsyncTask run on DeviceUtil.getSingleExecutor(), while loadAll and clear run on the caller's
 * thread. searchState doubles as the row key: -1 means not yet inserted, and the insert writes the
 * new row id back into the object, which later updates and deletes match on. One shared instance
 * is reached through the companion.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.DeviceUtil

import kotlin.LazyThreadSafetyMode

/**
 * Holds the database handle shared by the synchronous methods and by its inner tasks, which read
 * database and call toContentValues directly.
 */
class ImpressionStore {

    /**
     * Null until open succeeds; every other method checks it first, so a failed or skipped open
     * turns them into no-ops.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Only SQLiteCantOpenDatabaseException is caught; any other SQLite error from writableDatabase
     * reaches the caller. Each call builds a new helper and replaces the handle. Passing version 2
     * means a database stored at a lower version goes through onUpgrade before the handle is
     * returned.
     */
    fun open(context: Context) {
        if (dbName.isEmpty()) return // an empty (hidden) name can't be opened: keep the "no database" path
        val helper = DatabaseHelper(context, dbName, null, 2)
        try {
            database = helper.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns at once; the insert or update happens later on the executor, and for a new record
     * its searchState is changed on that thread, not the caller's.
     */
    fun save(impression: ImpressionStats) {
        SaveTask().executeOnExecutor(DeviceUtil.getSingleExecutor(), impression)
    }

    /**
     * The delete matches on searchState as it stands when the task runs, so it only hits a row
     * once an earlier save has stored the row id.
     */
    fun remove(impression: ImpressionStats) {
        DeleteTask().executeOnExecutor(DeviceUtil.getSingleExecutor(), impression)
    }

    /**
     * Builds one ImpressionStats per row. Each column is looked up by name; a result of -1 means
     * the query lacks it and the field keeps the value ImpressionStats starts with. An
     * SQLiteException ends the loop, and the rows read before it are still returned.
     */
    fun loadAll(): MutableList<ImpressionStats> {
        val db = database ?: return mutableListOf()

        var cursor: Cursor? = null
        val impressionList = mutableListOf<ImpressionStats>()

        try {
            cursor = db.rawQuery(StringFog.decrypt(""), null)

            // moveToNext returns false after the last row, so an empty result gives an empty list.
            while (cursor!!.moveToNext()) {
                val impression = ImpressionStats()
                // searchState is read back so a loaded record carries the key that update and
                // delete match on.
                var columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.searchState = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.sourceState = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.sspState = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.placementState = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    // Booleans come back as integers; any non-zero value reads as true, matching
                    // the 1 or 0 that ContentValues booleans are stored as.
                    impression.clicked = cursor.getInt(columnIndex) != 0
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.loaded = cursor.getInt(columnIndex) != 0
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.exposed = cursor.getInt(columnIndex) != 0
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.reported = cursor.getInt(columnIndex) != 0
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.requestTime = cursor.getLong(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.createdTime = cursor.getLong(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.impressionTime = cursor.getLong(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.retryCount = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.searchId = cursor.getString(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.sourceId = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.sspId = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.placementId = cursor.getString(columnIndex)
                }

                // A timer is rebuilt only when both its total-time and count columns exist; if,
                // say, the time column is found but the count is -1, the record keeps its default
                // timer.
                var timeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                var countIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIndex != -1 && timeIndex != -1) {
                    impression.sourceTimer = ImpressionStats.DurationTimer(cursor.getLong(timeIndex),
                            cursor.getInt(countIndex))
                }
                timeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                countIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIndex != -1 && timeIndex != -1) {
                    impression.placementTimer = ImpressionStats.DurationTimer(cursor.getLong(timeIndex),
                            cursor.getInt(countIndex))
                }
                timeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                countIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIndex != -1 && timeIndex != -1) {
                    impression.searchTimer = ImpressionStats.DurationTimer(cursor.getLong(timeIndex),
                            cursor.getInt(countIndex))
                }
                timeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                countIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIndex != -1 && timeIndex != -1) {
                    impression.sspTimer = ImpressionStats.DurationTimer(cursor.getLong(timeIndex),
                            cursor.getInt(countIndex))
                }

                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.requestId = cursor.getString(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.position = cursor.getInt(columnIndex)
                }
                columnIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (columnIndex != -1) {
                    impression.latency = cursor.getLong(columnIndex)
                }
                impressionList.add(impression)
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } finally {
            // Runs on success and on a caught exception, so the cursor is released either way.
            cursor?.close()
        }
        return impressionList
    }

    /**
     * Runs one statement synchronously on the caller's thread; a failure is printed and swallowed.
     */
    fun clear() {
        val db = database ?: return
        try {
            db.execSQL(StringFog.decrypt(""))
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the column map used for both insert and update. searchState is not among the values
     * written; it serves only as the key.
     */
    private fun toContentValues(impression: ImpressionStats): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(StringFog.decrypt(""), impression.sourceState)
        contentValues.put(StringFog.decrypt(""), impression.sspState)
        contentValues.put(StringFog.decrypt(""), impression.placementState)
        contentValues.put(StringFog.decrypt(""), impression.clicked)
        contentValues.put(StringFog.decrypt(""), impression.loaded)
        contentValues.put(StringFog.decrypt(""), impression.exposed)
        contentValues.put(StringFog.decrypt(""), impression.reported)
        contentValues.put(StringFog.decrypt(""), impression.requestTime)
        contentValues.put(StringFog.decrypt(""), impression.createdTime)
        contentValues.put(StringFog.decrypt(""), impression.impressionTime)
        contentValues.put(StringFog.decrypt(""), impression.retryCount)
        contentValues.put(StringFog.decrypt(""), impression.searchId)
        contentValues.put(StringFog.decrypt(""), impression.sourceId)
        contentValues.put(StringFog.decrypt(""), impression.sspId)
        contentValues.put(StringFog.decrypt(""), impression.placementId)


        // Each timer is flattened into two columns, total time and count, which loadAll joins back
        // into a DurationTimer.
        contentValues.put(StringFog.decrypt(""), impression.sourceTimer.totalTime)
        contentValues.put(StringFog.decrypt(""), impression.sourceTimer.count)
        contentValues.put(StringFog.decrypt(""), impression.placementTimer.totalTime)
        contentValues.put(StringFog.decrypt(""), impression.placementTimer.count)
        contentValues.put(StringFog.decrypt(""), impression.searchTimer.totalTime)
        contentValues.put(StringFog.decrypt(""), impression.searchTimer.count)
        contentValues.put(StringFog.decrypt(""), impression.sspTimer.totalTime)
        contentValues.put(StringFog.decrypt(""), impression.sspTimer.count)


        contentValues.put(StringFog.decrypt(""), impression.requestId)
        contentValues.put(StringFog.decrypt(""), impression.position)
        contentValues.put(StringFog.decrypt(""), impression.latency)
        return contentValues
    }

    inner class SaveTask : AsyncTask<ImpressionStats, Any, Any>() {

        override fun doInBackground(vararg impressions: ImpressionStats): Any? {
            return insertOrUpdate(*impressions)
        }

        /**
         * Only the first argument is handled; save always passes exactly one.
         */
        protected fun insertOrUpdate(vararg impressions: ImpressionStats): Any? {
            val impression: ImpressionStats = impressions[0]
            if (database == null) {
                return null
            }
            // A row id of -1 marks a record that has not been stored yet
            if (impression.searchState == -1) {
                var rowId = -1L
                try {
                    // insert returns -1 on failure and a null handle also maps to -1, so
                    // searchState stays -1 and the next save tries another insert rather than an
                    // update.
                    rowId = database?.insert(StringFog.decrypt(""), null, toContentValues(impression)) ?: -1
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }

                impression.searchState = rowId.toInt()
            } else {
                try {
                    // Updates the row whose key equals searchState; if none matches, nothing
                    // changes and no error is raised.
                    database?.update(StringFog.decrypt(""), toContentValues(impression),
                        StringFog.decrypt(""), arrayOf(impression.searchState.toString()))
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }

            }
            return null
        }
    }

    /**
     * Inner class so it can read the outer database handle.
     */
    inner class DeleteTask : AsyncTask<ImpressionStats, Any, Any>() {

        override fun doInBackground(vararg impressions: ImpressionStats): Any? {
            return deleteRecord(*impressions)
        }

        protected fun deleteRecord(vararg impressions: ImpressionStats): Any? {
            val impression = impressions[0]
            if (database == null) {
                return null
            }
            try {
                // The count of deleted rows is discarded, so a record with no stored row passes
                // unnoticed.
                database?.delete(StringFog.decrypt(""), StringFog.decrypt(""), arrayOf(impression.searchState.toString()))
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * open uses only the four-argument constructor.
     */
    inner class DatabaseHelper : SQLiteOpenHelper {

        constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int)
                : super(context, name, factory, version)

        constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int,
                    errorHandler: DatabaseErrorHandler) :
                super(context, name, factory, version, errorHandler)

        override fun onCreate(db: SQLiteDatabase) {
            // Runs the creation statement held in ImpressionConstants.value when no database file
            // exists yet.
            db.execSQL(ImpressionConstants.value)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Any upgrade runs this statement and then the same creation statement onCreate uses;
            // if either throws, writableDatabase fails and the exception is not the one open
            // catches.
            db.execSQL(StringFog.decrypt(""))
            db.execSQL(ImpressionConstants.value)
        }
    }

    companion object SingletonAccessor {
        /**
         * Renames the Java getter of instance so it does not clash with the getInstance() function
         * below, which would have the same JVM signature.
         */
        @get:JvmName("instanceRef")
        val instance : ImpressionStore by lazy( mode = LazyThreadSafetyMode.SYNCHRONIZED){
            ImpressionStore()
        }

        @JvmStatic
        fun getInstance() = instance
        /**
         * Read by open on each call to name the database file.
         */
        private var dbName = StringFog.decrypt("")
    }
}
