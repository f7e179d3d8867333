/*
 * Checks period and unit time objects on the JVM through Robolectric. The cases cover a default
 * period that accepts every time of day but rejects null, minute-level ordering in after(), and a
 * unit that stays invalid when its text fails to parse.
 */
package com.android.fluyt.function

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionPeriodTimeTest {

    /**
     * Builds a unit by setting its hour and minute fields directly, without parseTime, so a
     * parsing fault can show only in the last case.
     */
    private fun time(hour: Int, minute: Int) = FunctionUnitTime().apply {
        mHour = hour
        mMinute = minute
    }

    @Test
    fun defaultPeriodCoversTheWholeDay() {
        val period = FunctionPeriodTime()
        assertTrue(period.isValidTime)
        assertTrue(period.isInPeriodTime(time(0, 0)))
        assertTrue(period.isInPeriodTime(time(12, 30)))
        assertTrue(period.isInPeriodTime(time(23, 59)))
        assertFalse(period.isInPeriodTime(null))
    }

    @Test
    fun laterHourOrSameHourWithLaterMinuteIsAfter() {
        assertTrue(time(10, 5).after(time(9, 50)))
        assertTrue(time(10, 6).after(time(10, 5)))
        assertFalse(time(10, 5).after(time(10, 6)))
        // At 9:59 against 10:00 the hour decides before the minutes, so the larger minute value
        // does not make the time later.
        assertFalse(time(9, 59).after(time(10, 0)))
        assertFalse(time(10, 0).after(null))
    }

    @Test
    fun unparsableTimeLeavesTheUnitInvalid() {
        val unit = FunctionUnitTime()
        assertFalse(unit.parseTime(""))
        assertFalse(unit.isValidTime)
    }
}
