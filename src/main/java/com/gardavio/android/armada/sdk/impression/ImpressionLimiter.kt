/*
 * Limits ad impressions and clicks by recording event timestamps under a key made of category,
 * event and param, then checking them against a minimum interval and a maximum count.
 * recordPrimary and recordSecondary write into two per-instance memory lists. They also write
 * through ImpClkContentProvider URIs, and allowPrimary and allowSecondary answer from those lists.
 * The first access to a key loads its list from the provider. recordTagged and hasReachedCount use
 * the cache URI, and recordAlternate and countSince use the impression-item URI. Those four
 * methods query the provider on each call and keep no memory copy.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 广告展示-点击数量以及间隔控制类
 */
class ImpressionLimiter(private val context: Context) {
    /**
     * Both settings are private and never changed here: retention is 86,400,000 ms, and unitMillis
     * turns the `time` argument of the allow methods into milliseconds.
     */
    companion object {
        // 缓存记录时长，默认一天
        private var retentionMillis: Long = 24 * 60 * 60 * 1000

        // 间隔单位对应的毫秒数，默认一秒
        private var unitMillis: Long = 1000

        /**
         * One worker thread shared by every instance; tasks submitted through getExecutor run one
         * at a time in submission order.
         */
        private val executor = Executors.newSingleThreadExecutor()

        fun getExecutor(): ExecutorService = executor
    }

    // 缓存展示内存，避免多次进行db读写
    private val impCacheMap = HashMap<String, LinkedList<Long>>()

    // 缓存点击内存，避免多次进行db读写
    private val clkCacheMap = HashMap<String, LinkedList<Long>>()

    /**
     * param is part of the key even when empty, so an empty-param list is kept apart from any list
     * for a non-empty param.
     */
    private fun cacheKey(category: String, event: String, param: String): String =
            category + StringFog.decrypt("") + event + StringFog.decrypt("") + param

    /**
     * 将展示数据存库
     */
    @JvmOverloads
    fun recordPrimary(category: String, event: String, param: String = "") {
        // Adds to memory before inserting into the provider. On a cache miss the list is loaded
        // first, so the new row is not loaded and then added a second time. Example: now
        // 100,000,000 gives expire 13,600,000, and a stored 13,599,999 is pruned.
        val now = TimeUtil.currentTime()
        val expire = now - retentionMillis
        getImpCacheData(category, event, param).add(now)
        clearImpCacheData(category, event, param, expire)

        val uri = ImpClkContentProvider.impressionUri(context)
        context.contentResolver.insert(uri, ContentValues().apply {
            put(StringFog.decrypt(""), category)
            put(StringFog.decrypt(""), event)
            put(StringFog.decrypt(""), param)
            put(StringFog.decrypt(""), now)
        })
        // The cutoff is appended to a fixed clause and no selection args are passed.
        context.contentResolver.delete(uri, StringFog.decrypt("") + expire, null)
    }

    /**
     * 重新读取展示数据，若本地无则读取库
     */
    private fun getImpCacheData(category: String, event: String, param: String): LinkedList<Long> {
        // A hit returns the cached list itself, so the add and removeAll calls made by callers
        // change the cache directly.
        val key = cacheKey(category, event, param)
        val list = impCacheMap.get(key)
        if (list != null) {
            return list
        }
        val l = LinkedList<Long>()
        val uri = ImpClkContentProvider.impressionUri(context)
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(StringFog.decrypt(""))
            val selection: String
            val selectionArgs: Array<String>
            // With an empty param only category and event are bound, so the loaded list covers
            // rows whatever their param.
            if (!TextUtils.isEmpty(param)) {
                selection = StringFog.decrypt("")
                selectionArgs = arrayOf(category, event, param)
            } else {
                selection = StringFog.decrypt("")
                selectionArgs = arrayOf(category, event)
            }
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor?.apply {
            if (moveToFirst()) {
                try {
                    do {
                        // Column 0 is the single projected column, read as an epoch-millisecond
                        // timestamp.
                        l.add(getLong(0))
                    } while (moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            close()
        }
        impCacheMap.put(key, l)
        return l
    }

    /**
     *  从内存中删除客户端展示时间
     */
    private fun clearImpCacheData(
            category: String,
            event: String,
            param: String,
            expire: Long
    ) {
        // filter first builds a separate list of stale values, so the list is not changed while it
        // is being iterated.
        getImpCacheData(category, event, param).apply {
            removeAll(filter {
                it < expire
            })
        }
    }

    /**
     * 将点击数据存库
     */
    @JvmOverloads
    fun recordSecondary(category: String, event: String, param: String = "") {
        // Mirrors recordPrimary, but uses clkCacheMap and the click URI.
        val now = TimeUtil.currentTime()
        val expire = now - retentionMillis
        getClkCacheData(category, event, param).add(now)
        clearClkCacheData(category, event, param, expire)

        val uri = ImpClkContentProvider.clickUri(context)
        context.contentResolver.insert(uri, ContentValues().apply {
            put(StringFog.decrypt(""), category)
            put(StringFog.decrypt(""), event)
            put(StringFog.decrypt(""), param)
            put(StringFog.decrypt(""), now)
        })
        context.contentResolver.delete(uri, StringFog.decrypt("") + expire, null)
    }

    /**
     * 重新读取点击数据，若本地无则读取库
     */
    private fun getClkCacheData(category: String, event: String, param: String): LinkedList<Long> {
        // Same load-once-then-cache path as getImpCacheData, but for clicks.
        val key = cacheKey(category, event, param)
        val list = clkCacheMap.get(key)
        if (list != null) {
            return list
        }
        val l = LinkedList<Long>()
        val uri = ImpClkContentProvider.clickUri(context)
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(StringFog.decrypt(""))
            val selection: String
            val selectionArgs: Array<String>
            if (!TextUtils.isEmpty(param)) {
                selection = StringFog.decrypt("")
                selectionArgs = arrayOf(category, event, param)
            } else {
                selection = StringFog.decrypt("")
                selectionArgs = arrayOf(category, event)
            }
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor?.apply {
            if (moveToFirst()) {
                try {
                    do {
                        l.add(getLong(0))
                    } while (moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            close()
        }
        clkCacheMap.put(key, l)
        return l
    }

    /**
     *  从内存中删除客户端点击时间
     */
    private fun clearClkCacheData(
            category: String,
            event: String,
            param: String,
            expire: Long
    ) {
        getClkCacheData(category, event, param).apply {
            removeAll(filter {
                it < expire
            })
        }
    }

    /**
     * 判断能否展示广告
     */
    fun allowPrimary(category: String, event: String, param: String, count: Int, time: Int): Boolean {
        // Prunes a copy, so a check never alters the cached list. An empty window always allows.
        val expire = TimeUtil.currentTime() - retentionMillis
        var allow = true
        val data = getImpCacheData(category, event, param)
        val tmpData = LinkedList(data).apply {
            removeAll(filter { it < expire })
        }
        if (!tmpData.isEmpty()) {
            // Rows come from the provider with no sort order, so sorting makes `last` the newest
            // timestamp.
            Collections.sort(tmpData)
            val size = tmpData.size
            val last = tmpData.last
            val now = TimeUtil.currentTime()
            // `time * unitMillis` is computed as a Long. Example: time 30 gives 30,000 ms, so a
            // last event 5,000 ms ago blocks. A time of 0 or less never blocks here unless `last`
            // lies in the future.
            if (last > 0 && now - last < time * unitMillis) { // now - last:间隔毫秒
                allow = false
            } else if (count > 0 && size >= count) {
                allow = false
            }
        }
        return allow
    }

    /**
     * 判断能否展示广告
     */
    fun allowPrimary(category: String, event: String, count: Int, time: Int): Boolean {
        // Uses the empty-param key, whose list is loaded by category and event only.
        return allowPrimary(category, event, "", count, time)
    }

    /**
     * 判断能否点击广告
     */
    fun allowSecondary(category: String, event: String, param: String, count: Int, time: Int): Boolean {
        // Same interval-then-count rule as allowPrimary, but applied to click times.
        val expire = TimeUtil.currentTime() - retentionMillis
        var allow = true
        val data = getClkCacheData(category, event, param)
        val tmpData = LinkedList(data).apply {
            removeAll(filter { it < expire })
        }
        if (!tmpData.isEmpty()) {
            Collections.sort(tmpData)
            val size = tmpData.size
            val last = tmpData.last
            val now = TimeUtil.currentTime()
            if (last > 0 && now - last < time * unitMillis) { // now - last:间隔毫秒
                allow = false
            } else if (count > 0 && size >= count) {
                allow = false
            }
        }
        return allow
    }

    /**
     * 判断能否点击广告
     */
    fun allowSecondary(category: String, event: String, count: Int, time: Int): Boolean {
        return allowSecondary(category, event, "", count, time)
    }

    /**
     * 根据 category、event 和 param 清除记录
     */
    fun clearByKey(category: String, event: String, param: String) {
        // Deletes only rows behind the cache URI. impCacheMap and clkCacheMap keep their lists,
        // and so do the impression and click URIs.
        val uri = ImpClkContentProvider.cacheUri(context)
        val selection: String
        val selectionArgs: Array<String>
        if (!TextUtils.isEmpty(param)) {
            selection = StringFog.decrypt("")
            selectionArgs = arrayOf(category, event, param)
        } else {
            selection = StringFog.decrypt("")
            selectionArgs = arrayOf(category, event)
        }
        context.contentResolver.delete(uri, selection, selectionArgs)
    }

    /**
     * 记录一次数据并清除过期记录
     */
    fun recordTagged(category: String, event: String, param: String?) {
        // Null is stored as an empty param, so later queries treat it like the two-argument case.
        val param: String = param ?: ""
        val now = TimeUtil.currentTime()
        val expire = now - retentionMillis

        val uri = ImpClkContentProvider.cacheUri(context)
        context.contentResolver.insert(uri, ContentValues().apply {
            put(StringFog.decrypt(""), category)
            put(StringFog.decrypt(""), event)
            put(StringFog.decrypt(""), param)
            put(StringFog.decrypt(""), now)
        })
        context.contentResolver.delete(uri, StringFog.decrypt("") + expire, null)
    }

    /**
     * perTime 时间内的记录数大于 0 且不小于 number 时返回 true
     */
    fun hasReachedCount(category: String, event: String, param: String?, number: Int, perTime: Long): Boolean {
        // Example: perTime 3,600,000 makes the window the last hour. The cutoff is appended to the
        // selection text, not bound as an argument.
        val preTime = TimeUtil.currentTime() - perTime
        val uri = ImpClkContentProvider.cacheUri(context)
        var cursor: Cursor? = null
        try {
            val projection = arrayOf<String>(StringFog.decrypt(""))
            val selection: String
            val selectionArgs: Array<String?>
            // TextUtils.isEmpty is true for null too, so a null param takes the two-argument
            // branch.
            if (!TextUtils.isEmpty(param)) {
                selection = StringFog.decrypt("") + preTime
                selectionArgs = arrayOf(category, event, param)
            } else {
                selection = StringFog.decrypt("") + preTime
                selectionArgs = arrayOf(category, event)
            }
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor?.apply {
            if (moveToFirst()) {
                try {
                    // The first column of the first row is read as the count.
                    val count = getInt(0)
                    if (count > 0) {
                        // The cursor is closed here because this path returns before the close
                        // below.
                        close()
                        // Example: with number 5, a count of 4 gives false and 6 gives true. A
                        // count of 0 always gives false, even when number is 0 or less.
                        if (count < number) return false
                        else return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            close()
        }
        return false
    }

    /**
     * 记录一次数据并清除过期记录
     */
    fun recordAlternate(category: String, event: String, param: String?) {
        // Same write-then-trim pattern as recordTagged, but against the impression-item URI.
        val param: String = param ?: ""
        val now = TimeUtil.currentTime()
        val expire = now - retentionMillis
        val uri = ImpClkContentProvider.impressionItemUri(context)
        context.contentResolver.insert(uri, ContentValues().apply {
            put(StringFog.decrypt(""), category)
            put(StringFog.decrypt(""), event)
            put(StringFog.decrypt(""), param)
            put(StringFog.decrypt(""), now)
        })
        context.contentResolver.delete(uri, StringFog.decrypt("") + expire, null)
    }

    /**
     * 返回 perTime 时间内的记录数
     */
    fun countSince(category: String, event: String, param: String?, perTime: Long): Int {
        val preTime = TimeUtil.currentTime() - perTime

        // Stays 0 when the query throws, returns no row, or its value can't be read.
        var count = 0
        val uri = ImpClkContentProvider.impressionItemUri(context)

        val projection = arrayOf<String>(StringFog.decrypt(""))
        val selection: String
        val selectionArgs: Array<String?>
        if (!TextUtils.isEmpty(param)) {
            // Two fixed parts are joined before the cutoff is appended. Unlike hasReachedCount,
            // this method returns the raw count with no threshold.
            selection = StringFog.decrypt("") + StringFog.decrypt("") + preTime
            selectionArgs = arrayOf(category, event, param)
        } else {
            selection = StringFog.decrypt("") + StringFog.decrypt("") + preTime
            selectionArgs = arrayOf(category, event)
        }

        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor?.apply {
            if (moveToFirst()) {
                try {
                    count = getInt(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            close()
        }
        return count
    }
}
