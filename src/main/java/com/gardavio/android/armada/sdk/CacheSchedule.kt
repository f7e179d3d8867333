/*
 * Holds the time-of-day windows and the count limit for automatic caching, built either from an
 * AdConfig2 or from a TestAutoCacheConfig. Each window spec becomes a TimeWindow; specs that throw
 * are printed and skipped, and the list is sorted by start time so the lookups can scan it in
 * order. getCacheWindow and getCacheWindowToday turn a timestamp into an absolute start and end
 * pair in milliseconds, falling back to the earliest window moved one day ahead.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.http.AdConfig2
import java.util.concurrent.TimeUnit

class CacheSchedule {
    private val windows: MutableList<TimeWindow> = ArrayList()
    /**
     * limit stays 0 unless a value is parsed or given by the test config.
     */
    var autoCache = false
    var limit = 0

    constructor(config: AdConfig2) {
        autoCache = config.autoCache
        val source = config.rbTime
        if (source != null) {
            // rbTime is split into window specs by a StringFog-decoded pattern, with trailing
            // empty pieces dropped.
            val times =
                source.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            for (time in times) {
                try {
                    windows.add(TimeWindow(time))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // sort this
            windows.sort()
        }
        val rbLimit = config.rbLimit
        // An empty or non-numeric rbLimit leaves limit at 0.
        if (!TextUtils.isEmpty(rbLimit)) {
            try {
                limit = Integer.valueOf(rbLimit)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    constructor(config: TestAutoCacheConfig) {
        autoCache = config.autoCache
        val intervals = config.intervals
        if (intervals != null) {
            for (interval in intervals) {
                try {
                    windows.add(TimeWindow(interval))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // sort this
            windows.sort()
        }
        // The test config supplies limit as a number, so no parsing is needed.
        limit = config.limit
    }

    /**
     * get next cache window time, and time is from now to cache window begin
     *
     * @param now now time / timeStamp
     *
     * @return long[2] , start and end time , the window start and end timestamp
     */
    fun getCacheWindow(now: Long): LongArray? {
        // Callers get null when no window was configured or every spec failed to parse.
        if (windows.isEmpty()) {
            return null
        }

        val result = LongArray(2)
        // Windows are checked in start order: the first one still ahead returns its full span, and
        // one that contains now returns now up to its end. With windows 02:00-04:00 and
        // 13:00-15:00 at 14:00, the first matches neither test and the second gives now to 15:00
        // today.
        for (window in windows) {
            if (window.isBeforeWindow(now)) {
                result[0] = window.startTime
                result[1] = window.endTime
                return result
            } else if (window.isInWindow(now)) {
                result[0] = now
                result[1] = window.endTime
                return result
            }
        }

        // Past every window, the earliest window is moved one day ahead; with the windows above at
        // 20:00 this gives 02:00-04:00 tomorrow.
        val curWindow = windows[0]
        val oneDay = TimeUnit.DAYS.toMillis(1)
        result[0] = curWindow.startTime + oneDay
        result[1] = curWindow.endTime + oneDay
        return result
    }

    /**
     * Unlike getCacheWindow, a window that already contains now is skipped, so at 14:00 with
     * windows 02:00-04:00 and 13:00-15:00 the result is 02:00-04:00 tomorrow.
     */
    fun getCacheWindowToday(now: Long): LongArray? {
        if (windows.isEmpty()) {
            return null
        }

        val result = LongArray(2)
        for (window in windows) {
            if (window.isBeforeWindow(now)) {
                result[0] = window.startTime
                result[1] = window.endTime
                return result
            }
        }

        val curWindow = windows[0]
        val oneDay = TimeUnit.DAYS.toMillis(1)
        result[0] = curWindow.startTime + oneDay
        result[1] = curWindow.endTime + oneDay
        return result
    }
}
