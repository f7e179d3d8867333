/*
 * Holds a daily window made of two FunctionUnitTime ends, parsed from text with TIME_SEPARATOR
 * between start and end, and tests whether a time falls inside it. Before any parse the window
 * runs from 0:00 to 23:59, and all comparisons use FunctionUnitTime.after, so equal times count as
 * inside.
 */
package com.android.fluyt.function

import android.text.TextUtils

import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog

/**
 * Function valid effect period time
 */
internal class FunctionPeriodTime {

    var timeSource: String? = null
        private set
    private val mStartTime: FunctionUnitTime
    private val mEndTime: FunctionUnitTime

    init {
        mStartTime = FunctionUnitTime()
        mEndTime = FunctionUnitTime()
        mStartTime.mHour = 0
        mStartTime.mMinute = 0
        mEndTime.mHour = 23
        mEndTime.mMinute = 59
    }

    /**
     * The end must not come before the start, so a window such as 22:00 to 06:00 is invalid and
     * isInPeriodTime returns false for every time.
     */
    internal val isValidTime: Boolean
        get() = mStartTime.isValidTime && mEndTime.isValidTime && mEndTime.after(mStartTime)

    fun parseTime(timeSource: String): Boolean {
        // The raw text is kept even when parsing fails.
        this.timeSource = timeSource
        if (TextUtils.isEmpty(timeSource)) {
            return false
        }
        val splitIndex = timeSource.indexOf(TIME_SEPARATOR)
        var isSuccess = false
        if (splitIndex != -1 && splitIndex + 1 <= timeSource.length) {
            val timeStart = timeSource.substring(0, splitIndex)
            isSuccess = mStartTime.parseTime(timeStart)
            val timeEnd = timeSource.substring(splitIndex + 1)
            // Plain and evaluates both sides, so the end is parsed even when the start failed; a
            // failed end is reset to -1 and makes isValidTime false.
            isSuccess = isSuccess and mEndTime.parseTime(timeEnd)
        }
        return isSuccess
    }

    override fun toString(): String {
        return if (TLog.DBG) "$mStartTime-$mEndTime" else ""
    }

    /**
     * should be period time
     *
     * @param current time
     * @return if current time is between period time
     */
    internal fun isInPeriodTime(current: FunctionUnitTime?): Boolean {
        return when {
            current == null -> false
            isValidTime -> current.after(mStartTime) && mEndTime.after(current)
            else -> false
        }
    }

    companion object {
        private var TIME_SEPARATOR: String = StringFog.decrypt(
            ""
        )
    }
}
