/*
 * Holds the schema versions, table names, column lists and statement builders that the database
 * helpers use. Each build method assembles one statement the same way: a prefix, the table name,
 * an opening fragment, the columns with a separator between them, then a closing fragment. The
 * column arrays are private and declared after the builders. They are still set up before any
 * builder can be called, because the object finishes initializing before its functions run.
 */
package com.gardavio.android.armada.sdk.impression

import com.`fun`.pocket.games.StringFog

object SqlScripts {
    /*
     * Database Version
     */
    const val IMPRESSION_DB_VERSION = 3
    /**
     * Raising a version makes SQLiteOpenHelper call the owning helper's onUpgrade on the next open
     * of an existing database.
     */
    const val CLICK_DB_VERSION = 1
    const val CACHE_DB_VERSION = 1

    /**
     * Table names are spliced straight into the statement text with no quoting, so each must
     * already be a valid SQL identifier.
     */
    @JvmField val IMPRESSION_TABLE = StringFog.decrypt("")
    @JvmField val CLICK_TABLE = StringFog.decrypt("")
    @JvmField val CACHE_TABLE = StringFog.decrypt("")
    @JvmField val INDEX_TABLE = StringFog.decrypt("")

    @JvmField val IMPRESSION_INDEX = StringFog.decrypt("")
    @JvmField val CLICK_INDEX = StringFog.decrypt("")
    @JvmField val CACHE_INDEX = StringFog.decrypt("")
    @JvmField val IMPRESSION_TRIGGER = StringFog.decrypt("")
    @JvmField val CLICK_TRIGGER = StringFog.decrypt("")
    @JvmField val CACHE_TRIGGER = StringFog.decrypt("")

    @JvmField val SQL_TAG = StringFog.decrypt("")
    /**
     * With columns a, b, c and d, the loop appends a, separator, b, separator, c, separator, d.
     * That gives three separators, none after d, because index 3 is not below size - 1 = 3.
     */
    fun buildImpressionTableSql(): String {
        val builder = StringBuilder()
        builder.append(StringFog.decrypt(""))
        builder.append(IMPRESSION_TABLE)
        builder.append(StringFog.decrypt(""))
        impressionColumns.forEachIndexed { index, column ->
            builder.append(column)
            if (index < impressionColumns.size - 1) {
                builder.append(StringFog.decrypt(""))
            }
        }
        builder.append(StringFog.decrypt(""))
        return builder.toString()
    }

    /**
     * Builds its statement the same way as buildImpressionTableSql, using CLICK_TABLE and
     * clickColumns; ImpressionDatabaseHelper creates this table alongside the impression table.
     */
    fun buildClickTableSql(): String {
        val builder = StringBuilder()
        builder.append(StringFog.decrypt(""))
        builder.append(CLICK_TABLE)
        builder.append(StringFog.decrypt(""))
        clickColumns.forEachIndexed { index, column ->
            builder.append(column)
            if (index < clickColumns.size - 1) {
                builder.append(StringFog.decrypt(""))
            }
        }
        builder.append(StringFog.decrypt(""))
        return builder.toString()
    }

    /**
     * Builds its statement the same way, using CACHE_TABLE and cacheColumns.
     */
    fun buildCacheTableSql(): String {
        val builder = StringBuilder()
        builder.append(StringFog.decrypt(""))
        builder.append(CACHE_TABLE)
        builder.append(StringFog.decrypt(""))
        cacheColumns.forEachIndexed { index, column ->
            builder.append(column)
            if (index < cacheColumns.size - 1) {
                builder.append(StringFog.decrypt(""))
            }
        }
        builder.append(StringFog.decrypt(""))
        return builder.toString()
    }

    /**
     * ClickDatabaseHelper runs this statement in both onCreate and onUpgrade, so it defines the
     * click database's only table.
     */
    fun buildIndexSql():String {
        val builder = StringBuilder()
        builder.append(StringFog.decrypt(""))
        builder.append(INDEX_TABLE)
        builder.append(StringFog.decrypt(""))
        indexColumns.forEachIndexed { index, column ->
            builder.append(column)
            if (index < indexColumns.size - 1) {
                builder.append(StringFog.decrypt(""))
            }
        }
        builder.append(StringFog.decrypt(""))
        return builder.toString()
    }

    /**
     * Each entry is appended verbatim, so any type or constraint must be part of the string. An
     * empty array would leave nothing between the opening and closing fragments.
     */
    private val impressionColumns = arrayOf(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt("")
    )

    private val clickColumns = arrayOf(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt("")
    )

    private val cacheColumns = arrayOf(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt("")
    )

    private val indexColumns = arrayOf(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt("")
    )
}
