/*
 * Holds one hour and minute of the day, parsed from text of the form hour SEPARATOR minute, with
 * -1 in both fields marking a rejected or unset time. after compares two of these by hour and then
 * by minute.
 */
package com.android.fluyt.function

import android.text.TextUtils

import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog

internal class FunctionUnitTime {

    internal var mHour = INVALID_VALUE
    internal var mMinute = INVALID_VALUE

    val isValidTime: Boolean
        get() = mHour != INVALID_VALUE && mMinute != INVALID_VALUE

    fun parseTime(unitTime: String): Boolean {

        if (TextUtils.isEmpty(unitTime)) {
            return false
        }

        val splitIndex = unitTime.indexOf(SEPARATOR)
        if (splitIndex != -1 && splitIndex + 1 <= unitTime.length) {
            val hour = unitTime.substring(0, splitIndex)
            val minute = unitTime.substring(splitIndex + 1)
            try {
                mHour = hour.toInt()
                mMinute = minute.toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                mHour = INVALID_VALUE
                mMinute = INVALID_VALUE
            }

        }

        // Only hours 0..23 and minutes 0..59 are accepted. Any other value, such as hour 24,
        // minute 60 or a non-numeric part, leaves both fields at -1 and returns false, so
        // isValidTime turns false.
        return if (mHour != INVALID_VALUE && mMinute != INVALID_VALUE
            && (mHour in 0..23) && (mMinute in 0..59)
        ) {
            true
        } else {
            mHour = INVALID_VALUE
            mMinute = INVALID_VALUE
            false
        }
    }

    override fun toString(): String {
        return if (TLog.DBG) "$mHour$SEPARATOR$mMinute" else ""
    }

    /**
     * after time
     *
     * @param unit time you want to compare
     * @return true if this is after unit time
     */
    fun after(unit: FunctionUnitTime?): Boolean {
        return when {
            unit == null -> false
            mHour > unit.mHour -> true
            // With the same hour, a minute that is equal or greater counts as after, so equal
            // times return true. For example, 10:30 after 10:30 is true, while 10:29 after 10:30
            // is false.
            mHour >= unit.mHour && mMinute >= unit.mMinute -> true
            else -> false
        }
    }

    companion object {
        private var SEPARATOR: String = StringFog.decrypt(
            ""
        )
        private var INVALID_VALUE = -1
    }
}
