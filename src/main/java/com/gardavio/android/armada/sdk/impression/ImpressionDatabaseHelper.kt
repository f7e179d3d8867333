/*
 * Manages the impression database, which holds both tables SqlScripts builds for impressions and
 * clicks under IMPRESSION_DB_VERSION. ImpClkContentProvider opens it for both impression paths.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.`fun`.pocket.games.StringFog

class ImpressionDatabaseHelper(context: Context):
        SQLiteOpenHelper(context, StringFog.decrypt(""), null, SqlScripts.IMPRESSION_DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SqlScripts.buildImpressionTableSql())
        db.execSQL(SqlScripts.buildClickTableSql())
    }

    /**
     * Each table is preceded by its own fixed statement, then rebuilt from SqlScripts; existing
     * rows are not carried over by this code.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(SqlScripts.buildImpressionTableSql())
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(SqlScripts.buildClickTableSql())
    }

    /**
     * Catches every exception and only prints it, so a failure stops at the failing statement
     * without telling the caller.
     */
    fun createTables() {
        try {
            writableDatabase.execSQL(SqlScripts.buildImpressionTableSql())
            writableDatabase.execSQL(SqlScripts.buildClickTableSql())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Follows the same handling as createTables; if the second statement fails, the first has
     * already been applied.
     */
    fun dropTables() {
        try {
            writableDatabase.execSQL(StringFog.decrypt(""))
            writableDatabase.execSQL(StringFog.decrypt(""))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
