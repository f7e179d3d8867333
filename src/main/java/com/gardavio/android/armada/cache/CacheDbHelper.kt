/*
 * Opens the SQLite database named by ProviderCacheStore at schema version 1 and, when it is first
 * created, runs one statement built from decoded fragments and the store's table and column names.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.`fun`.pocket.games.StringFog

class CacheDbHelper(context: Context) : SQLiteOpenHelper(context, ProviderCacheStore.databaseName, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // The names come from ProviderCacheStore's companion, so the table and the store's queries
        // match only while both read those same fields.
        db.execSQL(StringFog.decrypt("") +
                ProviderCacheStore.tableName + StringFog.decrypt("") +
                ProviderCacheStore.keyColumn + StringFog.decrypt("") +
                ProviderCacheStore.pathColumn + StringFog.decrypt("") +
                ProviderCacheStore.timeColumn + StringFog.decrypt(""));
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
