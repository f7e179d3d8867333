/*
 * Decides whether a moment falls inside a configured display schedule. parseJson fills an instance
 * from JSON with a minimum interval in seconds, a daily cap, allowed weekdays gathered from an app
 * list, and a list of time-of-day windows. isShowable then checks a millisecond timestamp against
 * those windows and weekdays. The calendar and the hour-minute holder used for these checks live
 * in the companion object, so every instance shares them and overwrites them on each call.
 */
package com.android.fluyt.function

import android.text.TextUtils
import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class FunctionConfig {

    /**
     * Allowed days, 1 = Monday through 7 = Sunday. It is never cleared, so calling parseJson again
     * adds to the days already held.
     */
    private val weekDays = HashSet<Int>()
    /**
     * Time windows are checked in list order, and an empty list makes isShowable return false.
     */
    private val mTimes = ArrayList<FunctionPeriodTime>()
    private var interval: Long = 0L
    private var dailyLimit: Int = 0

    /**
     * interval is stored in seconds: -1 yields 0, and 30 yields 30000 ms.
     */
    fun getIntervalToMillis() = if (interval == INVALID_VALUE.toLong()) 0L else TimeUnit.SECONDS.toMillis(interval)

    companion object {
        private var KEY_SUPPORT_WEEKDAY = StringFog.decrypt("")
        var KEY_CONFIG_TYPE = StringFog.decrypt("")
            private set
        private var KEY_INTERVAL = StringFog.decrypt("")
        private var KEY_TIME = StringFog.decrypt("")
        private var KEY_CONFIG_DAILY_LIMIT = StringFog.decrypt("")
        var KEY_APP_LIST = StringFog.decrypt("")
            private set
        private var INVALID_VALUE = -1
        private val TAG = FunctionConfigManager.TAG
        private val CALENDAR: Calendar = Calendar.getInstance()
        private val CURRENT_TIME = FunctionUnitTime()

        private fun convertWeekDays(string: String): List<Int> {
            // Trailing empty pieces are dropped, non-numeric pieces are logged and skipped, and
            // numbers outside 1..7 are ignored. An input with no valid day therefore gives an
            // empty list.
            val days = string.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val list = ArrayList<Int>()
            for (item in days) {
                try {
                    val day = Integer.valueOf(item)
                    if (day in 1..7) {
                        list.add(day)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            return list
        }
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }
        // A missing interval reads as 0, which means no minimum gap between shows.
        interval = jsonObject.optInt(KEY_INTERVAL).toLong()
        jsonObject.optString(KEY_SUPPORT_WEEKDAY)
        val appList = jsonObject.optJSONArray(KEY_APP_LIST)
        if (appList != null) {
            // Days from every app entry are merged, and an entry that is not a JSON object is
            // skipped. If the array exists but yields no day, weekDays stays empty and no weekday
            // passes.
            for (i in 0..<appList.length()) {
                try {
                    val item = appList.getJSONObject(i)
                    val tmpWeekDaysStr = item.optString(KEY_SUPPORT_WEEKDAY)
                    weekDays.addAll(convertWeekDays(tmpWeekDaysStr))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else {
            // Without an app list, every day of the week is allowed.
            weekDays.add(1)
            weekDays.add(2)
            weekDays.add(3)
            weekDays.add(4)
            weekDays.add(5)
            weekDays.add(6)
            weekDays.add(7)
        }
        // A missing cap means unlimited; getDailyLimit also maps -1 to unlimited.
        dailyLimit = jsonObject.optInt(KEY_CONFIG_DAILY_LIMIT, Int.MAX_VALUE)
        val timeStr = jsonObject.optString(KEY_TIME)
        if (!TextUtils.isEmpty(timeStr)) {
            // Old windows are replaced only when a new time string is present. Each piece is kept
            // only if its parse reports a valid time.
            mTimes.clear()
            val times = timeStr.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (item in times) {
                val time = FunctionPeriodTime()
                time.parseTime(item)
                if (time.isValidTime) {
                    mTimes.add(time)
                }
            }
        }
    }

    fun getDailyLimit() = if (dailyLimit == INVALID_VALUE) Int.MAX_VALUE else dailyLimit

    private fun inPeriodTime(timestamp: Long): FunctionPeriodTime? {
        val currentTime = updateCurrentTime(timestamp)
        for (time in mTimes) {
            // The first matching window is returned, and later windows are not consulted.
            if (time != null && time.isInPeriodTime(currentTime)) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + currentTime + StringFog.decrypt("") + mTimes)
                }
                return time
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + currentTime + StringFog.decrypt("") + mTimes)
        }
        return null
    }

    /**
     * Returns the shared holder, so its hour and minute change at the next call.
     */
    private fun updateCurrentTime(timestamp: Long): FunctionUnitTime {
        CALENDAR.setTimeInMillis(timestamp)
        val hour = CALENDAR[Calendar.HOUR_OF_DAY]
        val minute = CALENDAR[Calendar.MINUTE]
        CURRENT_TIME.mHour = hour
        CURRENT_TIME.mMinute = minute
        return CURRENT_TIME
    }

    fun isShowable(timestamp: Long): Boolean {
        // inPeriodTime resets CALENDAR to this same timestamp, so DAY_OF_WEEK still reads this
        // moment. For example, Sunday (1) gives (1+5)%7+1 = 7 and Monday (2) gives 1. The weekday
        // is checked only after a window has matched.
        CALENDAR.setTimeInMillis(timestamp)
        // Calendar's Sunday-first day of week mapped to 1 = Monday ... 7 = Sunday
        return inPeriodTime(timestamp) != null && inSupportWeek((CALENDAR[Calendar.DAY_OF_WEEK] + 5) % 7 + 1)
    }

    private fun inSupportWeek(dayOfWeek: Int): Boolean {
        for (value in weekDays) {
            if (value == dayOfWeek) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + dayOfWeek + StringFog.decrypt("") + weekDays)
                }
                return true
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + dayOfWeek + StringFog.decrypt("") + weekDays)
        }
        return false
    }
}
