/*
 * Parses a daily window spec into start and end hour and minute, and tells where a timestamp falls
 * relative to that window in the default time zone. The spec is split into two parts and each part
 * into hour and minute by StringFog-decoded separators; a wrong part count throws
 * IllegalArgumentException and a non-numeric field throws NumberFormatException. Windows order by
 * start time of day, and startTime and endTime map the window onto today's date as epoch
 * milliseconds.
 */
package com.gardavio.android.armada.sdk

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * TimeWindow used to record for cache schedule
 */
internal class TimeWindow(private val spec: String) : Comparable<TimeWindow> {
    private val startHour: Int
    private val startMinute: Int
    private val endHour: Int
    private val endMinute: Int

    /**
     * Trailing empty pieces are dropped, so a trailing separator does not change the part count.
     */
    private fun parts(originStr: CharSequence, target:String): Array<String> {
        return originStr.split(target.toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
    }

    init {
        val times = parts(spec, StringFog.decrypt(""))
        if (times.size != 2) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        val startParts = parts(times[0], StringFog.decrypt(""))
        val endParts = parts(times[1], StringFog.decrypt(""))
        if (startParts.size != 2 || endParts.size != 2) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }

        startHour = Integer.parseInt(startParts[0])
        startMinute = Integer.parseInt(startParts[1])
        endHour = Integer.parseInt(endParts[0])
        endMinute = Integer.parseInt(endParts[1])
    }

    //if startTime nearly, we need sort by startTime
    override fun compareTo(other: TimeWindow): Int {
        // Sorting uses the start time alone; the end time never breaks ties.
        return compareStartTo(other)
    }

    val startTime: Long
        get() {
            // Adding the raw offset makes the modulo below truncate to local midnight; then the
            // start is added and the offset taken back off. In UTC+8 with a 13:00 start this gives
            // 13:00 local today as epoch ms. The clock is read here, not taken from the caller's
            // timestamp.
            var now = TimeUtil.currentTimeMillis()
            val timezone = TimeZone.getDefault()
            now += timezone.rawOffset.toLong()

            var startTime = now
            startTime -= startTime % TimeUnit.DAYS.toMillis(1)

            startTime += (startHour).toLong() * TimeUnit.HOURS.toMillis(1) + (startMinute).toLong() * TimeUnit.MINUTES.toMillis(1)

            return startTime - TimeZone.getDefault().rawOffset.toLong()
        }

    val endTime: Long
        get() {
            // Same computation with the end hour and minute, again using only rawOffset, so
            // daylight saving is ignored.
            var now = TimeUtil.currentTimeMillis()
            val timezone = TimeZone.getDefault()
            now += timezone.rawOffset.toLong()

            var endTime = now
            endTime -= endTime % TimeUnit.DAYS.toMillis(1)
            endTime = endTime + (endHour).toLong() * TimeUnit.HOURS.toMillis(1) + (endMinute).toLong() * TimeUnit.MINUTES.toMillis(1)

            return endTime - TimeZone.getDefault().rawOffset.toLong()
        }

    // convert current to real time，not responsible for Daylight Saving Time
    fun isInWindow(__now: Long): Boolean {
        var _now = __now
        val timezone = TimeZone.getDefault()
        _now += timezone.rawOffset.toLong()
        // Local hour and minute come from the shifted millis; 1h30m past local midnight gives hour
        // 1, minute 30.
        val hour = (_now / TimeUnit.HOURS.toMillis(1) % 24).toInt()
        val minute = (_now / TimeUnit.MINUTES.toMillis(1) % 60).toInt()
        // The start minute is inclusive and the end minute exclusive: for 09:15-11:45, 09:15 and
        // 11:44 match but 11:45 does not.
        return (hour > startHour && hour < endHour
                || hour == startHour && minute >= startMinute && (hour != endHour || minute < endMinute)
                || hour == endHour && minute < endMinute && (hour != startHour || minute >= startMinute))
    }

    // convert current to real time ，not responsible for Daylight Saving Time
    fun isBeforeWindow(__now: Long): Boolean {
        var _now = __now

        val timezone = TimeZone.getDefault()
        _now += timezone.rawOffset.toLong()
        val hour = (_now / TimeUnit.HOURS.toMillis(1) % 24).toInt()
        val minute = (_now / TimeUnit.MINUTES.toMillis(1) % 60).toInt()
        // Compares time of day only, strictly before the start: for a 09:00 start, 08:59 is true
        // and 09:00 is false.
        return hour < startHour || hour == startHour && minute < startMinute
    }

    // compare start time
    fun compareStartTo(other: TimeWindow): Int {
        // Compares minutes since midnight; 09:15 against 08:30 gives 555 - 510 = 45.
        return startHour * 60 + startMinute - (other.startHour * 60 + other.startMinute)
    }

    override fun toString(): String {
        return spec
    }
}
