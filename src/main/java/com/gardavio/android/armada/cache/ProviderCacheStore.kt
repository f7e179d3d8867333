/*
 * Implements CacheStore through CachedImageContentProvider, mapping cache keys to file paths
 * together with a last-used time. getPath looks up a path and refreshes its time. put trims the
 * store by recency, deleting evicted rows and their files, and then replaces any row for the key.
 * The companion holds the table and column names that CacheDbHelper also uses. getPath and put are
 * synchronized on the instance; remove is not.
 */
package com.gardavio.android.armada.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil
import java.io.File

open class ProviderCacheStore(private val context: Context) : CacheStore {

    companion object {
        var databaseName = StringFog.decrypt("")
            private set
        var tableName = StringFog.decrypt("")
            private set
        var keyColumn = StringFog.decrypt("")
            private set
        var pathColumn = StringFog.decrypt("")
            private set
        var timeColumn = StringFog.decrypt("")
            private set
        /**
         * Retention limits checked by put: 50 counted entries, or 5 * 1024 * 1024 = 5,242,880
         * bytes of file content.
         */
        private var maxEntries = 50
        private var maxSize = (5 * 1024 * 1024).toLong()

        init {
            databaseName = StringFog.decrypt("")
            tableName = StringFog.decrypt("")
            keyColumn = StringFog.decrypt("")
            pathColumn = StringFog.decrypt("")
            timeColumn = StringFog.decrypt("")
        }
    }

    @Synchronized
    override fun getPath(key: String): String? {

        var cursor: Cursor? = null
        try {
            // A failed query is only logged; the cursor stays null and the method returns null.
            cursor =
                context.contentResolver.query(
                    CachedImageContentProvider.buildContentUri(context),
                    null,
                    keyColumn + StringFog.decrypt(""),
                    arrayOf(key),
                    null
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var value: String? = null
        cursor?.apply {
            if (moveToFirst()) {
                val index = getColumnIndex(pathColumn)
                // A missing column gives index -1 and leaves value null.
                if (index >= 0) {
                    value = getString(index)
                }
            }
            close()
        }


        // update time
        value?.let {
            // On a hit the row is stamped with the current time, so put later ranks it as recently
            // used.
            val contentValues = ContentValues()
            contentValues.put(timeColumn, TimeUtil.getCurrentTime())
            try {
                context.contentResolver.update(
                    CachedImageContentProvider.buildContentUri(context),
                    contentValues,
                    keyColumn + StringFog.decrypt(""),
                    arrayOf(key)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return value
    }

    @Synchronized
    override fun put(key: String, path: String) {
        // Check how many items inside the cached database
        var queryCursor: Cursor? = null
        try {
            // Rows are sorted by the time column, ascending unless the provider changes that, so
            // the last row is the newest.
            queryCursor =
                context.contentResolver.query(
                    CachedImageContentProvider.buildContentUri(context),
                    null,
                    null,
                    null,
                    timeColumn
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val keys = ArrayList<String>()
        val paths = ArrayList<String>()
        var size = 0L
        var count = 0
        queryCursor?.apply {
            // Walks from newest to oldest, adding the file size and count for each row that has a
            // path. Example: 60 rows with small files stop after the 50 newest are counted,
            // leaving 10 to evict.
            if (moveToLast()) {
                do {
                    val index = getColumnIndex(pathColumn)
                    if (index >= 0) {
                        val p = getString(index)
                        if (!TextUtils.isEmpty(p)) {
                            val f = File(p)
                            size += f.length()
                            count++;
                        }
                    }
                } while (moveToPrevious() && count < maxEntries && size < maxSize)
                // the remaining older entries are evicted
                if (!isBeforeFirst) do {
                    // moveToPrevious runs before the limits are checked, so the cursor already
                    // sits on the first row past the kept set, and that row is evicted first. If
                    // the walk passed the first row, isBeforeFirst is true and nothing is evicted.
                    val kindex = getColumnIndex(keyColumn)
                    val pindex = getColumnIndex(pathColumn)
                    if (pindex >= 0 && kindex >= 0) {
                        keys.add(getString(kindex))
                        paths.add(getString(pindex))
                    }
                } while (moveToPrevious())
            }
            close()

            // Rows are deleted through remove, and their files are deleted separately, only after
            // the cursor is closed.
            for (k in keys) {
                if (!TextUtils.isEmpty(k)) {
                    remove(k)
                }
            }
            for (s in paths) {
                if (!TextUtils.isEmpty(s)) {
                    File(s).delete()
                }
            }
        }
        // Deleting first keeps one row per key, so putting the same key again replaces its path
        // and time.
        remove(key)
        val contentValues = ContentValues()
        contentValues.put(keyColumn, key)
        contentValues.put(pathColumn, path)
        contentValues.put(timeColumn, TimeUtil.getCurrentTime())
        try {
            context.contentResolver.insert(CachedImageContentProvider.buildContentUri(context), contentValues)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the row only and leaves the file at its path; only IllegalArgumentException is
     * caught.
     */
    override fun remove(key: String) {
        try {
            context.contentResolver.delete(
                CachedImageContentProvider.buildContentUri(context),
                keyColumn + StringFog.decrypt(""),
                arrayOf(key)
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
