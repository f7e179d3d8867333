/*
 * Opens the SQLite database whose name comes from StringFog.decrypt, at schema version 1. It
 * builds the cache table from SqlScripts on first creation. On an upgrade it runs one fixed
 * statement and then builds the table again.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.`fun`.pocket.games.StringFog

class ImpressionDbHelper(context: Context) : SQLiteOpenHelper(context, StringFog.decrypt(""), null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SqlScripts.buildCacheTableSql())
    }

    override fun onUpgrade(
            db: SQLiteDatabase,
            oldVersion: Int,
            newVersion: Int
    ) {
        // Runs only when the version passed to the super constructor is raised above the one
        // stored on the device.
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(SqlScripts.buildCacheTableSql())
    }
}
