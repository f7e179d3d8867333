/*
 * Checks two Utils helpers: launchApp on a package that is not installed, and diffDaysWithSymbol
 * across a daylight-saving jump. The class-level hooks switch the default time zone before any
 * test runs and put the saved one back after all of them.
 */
package com.dorvitec.business.utils

import android.os.Bundle
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    companion object {
        private val zone = TimeZone.getDefault()

        // Utils keeps its calendars from its first use: the zone with a daylight-saving change is set before it.
        @BeforeClass
        @JvmStatic
        fun zoneWithDaylightSaving() = TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))

        @AfterClass
        @JvmStatic
        fun restoreZone() = TimeZone.setDefault(zone)
    }

    @Test
    fun launchingAnAppThatIsNotInstalledAnswersFalse() {
        assertFalse(Utils.launchApp(RuntimeEnvironment.getApplication(), "no.such.app", "", "", "", Bundle()))
    }

    @Test
    fun daysAcrossTheSpringForwardNightAreWholeDays() {
        val start = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 7, 12, 0) }.timeInMillis
        val end = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 9, 12, 0) }.timeInMillis
        // The two noons are 47 hours apart because the clock jumps an hour that night. Plain
        // division, 47 / 24, would truncate to 1, so the expected 2 shows that whole calendar days
        // are counted; swapping the arguments gives the negative sign.
        assertEquals(2, Utils.diffDaysWithSymbol(start, end))
        assertEquals(-2, Utils.diffDaysWithSymbol(end, start))
    }
}
