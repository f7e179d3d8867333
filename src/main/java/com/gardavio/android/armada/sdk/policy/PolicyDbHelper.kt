/*
 * Creates the local SQLite database for policy events, with one table each for request, fill,
 * no-fill, impression, click and fast-click events, when the database is first opened. Each SQL
 * statement is assembled from StringFog.decrypt fragments around the event's tableName. Upgrades
 * do nothing, so the schema stays as version 1 created it.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.`fun`.pocket.games.StringFog

class PolicyDbHelper(context: Context?) : SQLiteOpenHelper(context, StringFog.decrypt(""), null, DATABASE_VERSION) {

    /**
     * Empty, so raising DATABASE_VERSION leaves existing tables untouched; any schema change has
     * to be written here.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // db?.run skips a statement when db is null. SQLiteOpenHelper calls onCreate only for a
        // new database file, so tables added here later won't appear on installed copies.
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.Request.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
        ) }
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.Fill.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
            ) }
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.NoFill.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
            ) }
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.Impression.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
            ) }
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.Click.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
            ) }
        db?.run { execSQL(
                StringFog.decrypt("") + PolicyEvent.FastClick.tableName +
                        StringFog.decrypt("") + StringFog.decrypt("") +
                        StringFog.decrypt("")
            ) }

    }

    companion object {

        /**
         * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which currently changes
         * nothing.
         */
        private const val DATABASE_VERSION: Int = 1

    }
}
