/*
 * Records, for the whole process, when shows and clicks happened, in two-level sparse arrays keyed
 * first by report key, then by status. A record call stores the current time for that pair and
 * overwrites any earlier time. The getters return either the latest time across all statuses of a
 * key or the time for one status, and 0 when nothing matches.
 */
package com.gardavio.android.armada.core

import android.util.SparseArray
import com.gardavio.android.armada.utility.TimeUtil

/**
 * Keeps show and click times per report key and status.
 */
class ImpressionTimeTracker private constructor() {

    companion object {
        /**
         * The JVM name instanceRef keeps this property's getter from clashing with getInstance();
         * both return the same lazily created object.
         */
        @get:JvmName("instanceRef")
        val instance: ImpressionTimeTracker by lazy { ImpressionTimeTracker() }

        fun getInstance(): ImpressionTimeTracker = instance
    }

    private val showTimes = SparseArray<SparseArray<Long>>()
    private val clickTimes = SparseArray<SparseArray<Long>>()

    /**
     * For example, calling recordShow(7, 2) twice keeps only the second time for status 2 under
     * key 7.
     */
    fun recordShow(reportKey: Int, status: Int) {
        var atStatus = showTimes.get(reportKey)
        if (atStatus == null) {
            atStatus = SparseArray()
            showTimes.put(reportKey, atStatus)
        }
        atStatus.put(status, TimeUtil.now())
    }

    fun recordClick(reportKey: Int, status: Int) {
        var atStatus = clickTimes.get(reportKey)
        if (atStatus == null) {
            atStatus = SparseArray()
            clickTimes.put(reportKey, atStatus)
        }
        atStatus.put(status, TimeUtil.now())
    }

    /**
     * Scans every status stored under the key and keeps the largest time; times 100 and 250 give
     * 250. An unknown key gives 0, and because maxTime starts at 0, a key whose times are all at
     * or below 0 also gives 0.
     */
    fun getLastShowTime(reportKey: Int): Long {
        var maxTime = 0L
        showTimes.get(reportKey)?.let { atStatus ->
            val n = atStatus.size()
            for (i in 0 until n) {
                val time = atStatus.valueAt(i)
                if (time > maxTime) {
                    maxTime = time
                }
            }
        }
        return maxTime
    }

    fun getShowTime(reportKey: Int, status: Int): Long {
        // Gives 0 when either the report key or the status has no entry.
        return showTimes.get(reportKey)?.get(status) ?: 0
    }

    /**
     * Works the same way as getLastShowTime, but over click times.
     */
    fun getLastClickTime(reportKey: Int): Long {
        var maxTime = 0L
        clickTimes.get(reportKey)?.let { atStatus ->
            val n = atStatus.size()
            for (i in 0 until n) {
                val time = atStatus.valueAt(i)
                if (time > maxTime) {
                    maxTime = time
                }
            }
        }
        return maxTime
    }

    fun getClickTime(reportKey: Int, status: Int): Long {
        return clickTimes.get(reportKey)?.get(status) ?: 0
    }
}
