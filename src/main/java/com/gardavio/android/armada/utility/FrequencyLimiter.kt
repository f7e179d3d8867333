/*
 * Limits shows per ad placement id using a show count, a click count and a timestamp kept in
 * SharedPreferences under the id plus a per-value suffix. recordShow counts a show only when
 * isAllowed finds the show-minus-click gap below limit, while recordClick always counts. Both
 * first call reduceCounts, which lowers both counters by decayStep once both reach threshold.
 * While blocked, isAllowed stamps the time of the first blocked check and, after windowMillis has
 * passed, clears all three values for the id. The single instance is obtained through obtain.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.`fun`.pocket.games.StringFog
import java.util.concurrent.TimeUnit

/***
 * Frequency limiter based on stored show and click counts
 */
class FrequencyLimiter private constructor(context: Context) {

    /**
     * The application context is used so that the long-lived singleton does not hold on to the
     * caller's context.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(prefsName, 0)

    fun recordShow(adPlaceId: String) {
        val showCount = getShowCount(adPlaceId)
        val clickCount = getClickCount(adPlaceId)
        if (debug) {
            Log.i(tag, StringFog.decrypt("") + adPlaceId + StringFog.decrypt("") + showCount + StringFog.decrypt("") + clickCount)
        }
        // A blocked show is not counted, so the gap stops at limit instead of growing.
        if (!isAllowed(adPlaceId)) {
            return
        }
        reduceCounts(adPlaceId, showCount, clickCount)

        // The count is read again because reduceCounts may have just lowered it, and writing
        // showCount + 1 would undo that decay.
        setShowCount(adPlaceId, getShowCount(adPlaceId) + 1)
    }

    // Once both counters reach the threshold, lower them by the decay step.
    private fun reduceCounts(adPlaceId: String, showCount: Int, clickCount: Int) {
        // Example: 120 shows and 100 clicks give min 100, which is at least 100, so the counts
        // become 50 and 30 and the gap of 20 is kept.
        val minCount = Math.min(showCount, clickCount)
        if (debug) {
            Log.i(tag, StringFog.decrypt("") + showCount + StringFog.decrypt("") + clickCount)
        }
        if (minCount >= threshold) {
            setShowCount(adPlaceId, showCount - decayStep)
            setClickCount(adPlaceId, clickCount - decayStep)
        }
    }

    fun recordClick(adPlaceId: String) {
        val showCount = getShowCount(adPlaceId)
        val clickCount = getClickCount(adPlaceId)
        if (debug) {
            Log.i(tag, StringFog.decrypt("") + adPlaceId + StringFog.decrypt("") + showCount + StringFog.decrypt("") + clickCount)
        }

        reduceCounts(adPlaceId, showCount, clickCount)
        setClickCount(adPlaceId, getClickCount(adPlaceId) + 1)
    }

    fun isAllowed(adPlaceId: String): Boolean {

        val showCount = getShowCount(adPlaceId)
        val clickCount = getClickCount(adPlaceId)

        // Example: 5 shows and 2 clicks give a gap of 3, which equals limit, so the id is blocked.
        if (showCount - clickCount >= limit) {
            if (debug) {
                Log.i(tag, StringFog.decrypt("") + adPlaceId)
            }

            val timestamp = getTimestamp(adPlaceId)
            val currentTime = System.currentTimeMillis()
            // Even when the values are cleared here, this call still returns false, and only the
            // next call sees zero counts and allows.
            if (timestamp > 0 && currentTime - timestamp >= windowMillis) {
                setShowCount(adPlaceId, 0)
                setClickCount(adPlaceId, 0)
                setTimestamp(adPlaceId, 0)
            }

            // This uses the value read before any reset, so the stamp is written only on the first
            // blocked check and is never refreshed during a block.
            if (timestamp <= 0) {
                setTimestamp(adPlaceId, currentTime)
            }
            return false
        }

        if (debug) {
            Log.i(tag, StringFog.decrypt("") + adPlaceId + StringFog.decrypt("") + showCount + StringFog.decrypt("") + clickCount)
        }
        return true
    }

    fun getTimestamp(adPlaceId: String): Long {
        val key = withTimestampSuffix(adPlaceId)
        return prefs.getLong(key, 0)
    }

    fun setTimestamp(adPlaceId: String, timeStamp: Long) {
        val key = withTimestampSuffix(adPlaceId)
        // commit() writes synchronously before returning.
        prefs.edit().putLong(key, timeStamp).commit()
    }

    fun getShowCount(adPlaceId: String): Int {
        val key = withShowSuffix(adPlaceId)
        return prefs.getInt(key, 0)
    }

    fun setShowCount(adPlaceId: String, showCount: Int) {
        val key = withShowSuffix(adPlaceId)
        if (debug) {
            Log.i(tag, StringFog.decrypt("") + key + StringFog.decrypt("") + showCount)
        }
        prefs.edit().putInt(key, showCount).commit()
    }

    fun getClickCount(adPlaceId: String): Int {
        val key = withClickSuffix(adPlaceId)
        return prefs.getInt(key, 0)
    }

    fun setClickCount(adPlaceId: String, clickCount: Int) {
        val key = withClickSuffix(adPlaceId)
        if (debug) {
            Log.i(tag, StringFog.decrypt("") + key + StringFog.decrypt("") + clickCount)
        }
        prefs.edit().putInt(key, clickCount).commit()
    }

    companion object {
        private val debug = false
        private var instance: FrequencyLimiter? = null
        private var prefsName = StringFog.decrypt("")
        @JvmField
        val keyPrefix = StringFog.decrypt("")
        private var showCountSuffix = StringFog.decrypt("")
        private var clickCountSuffix = StringFog.decrypt("")
        private var timestampSuffix = StringFog.decrypt("")
        private val tag = FrequencyLimiter::class.java.simpleName
        private var threshold = 100
        private var decayStep = 70
        private var limit = 3
        /**
         * A block lasts at least three days from its first blocked check.
         */
        private val windowMillis = TimeUnit.DAYS.toMillis(3)

        @JvmStatic
        fun obtain(context: Context): FrequencyLimiter {
            if (instance == null) {
                synchronized(FrequencyLimiter::class.java) {
                    // The second check inside the lock lets only one of two racing threads create
                    // the instance; any later context argument is ignored.
                    if (instance == null) {
                        instance = FrequencyLimiter(context)
                    }
                }
            }
            return instance!!
        }

        private fun withShowSuffix(adPlaceId: String): String {
            return adPlaceId + showCountSuffix
        }

        private fun withClickSuffix(adPlaceId: String): String {
            return adPlaceId + clickCountSuffix
        }

        private fun withTimestampSuffix(adPlaceId: String): String {
            return adPlaceId + timestampSuffix
        }
    }
}
