/*
 * Keeps a per-key daily counter in Fluyt.sPrefs, with the last time and the count stored under
 * prefixes joined with mKey. Every method assumes Fluyt.sPrefs is non-null and throws otherwise.
 */
package com.android.fluyt.sdk

import android.text.format.DateUtils
import com.`fun`.pocket.games.StringFog

class OverDailyLimit(private val mKey: String, private val mLimit: Int) {

    fun isOverLimit(): Boolean {
        // The default of 0L is never today, so a key that has never been increased is not over its
        // limit.
        val oneDay = Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_TIME + mKey, 0L).run {
            DateUtils.isToday(this)
        }
        if (oneDay) {
            val couler = Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_COUNT + mKey, 0L)
            // The comparison is strict. With mLimit 3, a count of 3 is still allowed, and only a
            // fourth increase today makes this return true.
            return couler > mLimit
        }
        return false
    }

    fun increase() {
        val lastOpenTime = Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_TIME + mKey, 0L)
        // The first increase on a new day resets the count to 1 instead of adding to yesterday's
        // count.
        if (DateUtils.isToday(lastOpenTime)) {
            val couler = Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_COUNT + mKey, 0L)
            Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_COUNT + mKey, couler + 1)
        } else {
            Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_COUNT + mKey, 1)
        }
        Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_TIME + mKey, System.currentTimeMillis())
    }

    companion object {

        private var LAST_IMPRESSION_TIME = StringFog.decrypt("")

        private var LAST_IMPRESSION_COUNT = StringFog.decrypt("")
    }

}
