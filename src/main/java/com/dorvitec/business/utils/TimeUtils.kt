/*
 * Builds a time-zone label from the current zone plus DST offset in whole hours, truncated toward
 * zero: a +5:30 offset gives 5.
 */
package com.dorvitec.business.utils

import com.`fun`.pocket.games.StringFog
import java.util.Calendar
import java.util.Locale

object TimeUtils {

    fun getTimeZoneDisplay(): String {
        val cal: Calendar = Calendar.getInstance()
        val offset: Int = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
        return StringFog.decrypt("") + String.format(Locale.US, StringFog.decrypt(""), (offset / (60 * 60 * 1000)).toLong())
    }

}
