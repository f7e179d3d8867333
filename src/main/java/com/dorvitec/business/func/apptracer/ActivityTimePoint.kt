/*
 * A reusable time record for an activity. createOrReset fills an existing instance, or a new one,
 * with the elapsed-realtime clock, the wall-clock time and the name.
 */
package com.dorvitec.business.func.apptracer

import android.os.SystemClock

class ActivityTimePoint private constructor() {

    var elapsedRealtime: Long = 0L
    var timeStamp: Long = 0L
    var activityName: String? = null

    companion object {
        fun createOrReset(old: ActivityTimePoint?, activityName: String?): ActivityTimePoint {
            val point = old ?: ActivityTimePoint()
            point.elapsedRealtime = SystemClock.elapsedRealtime()
            point.timeStamp = System.currentTimeMillis()
            point.activityName = activityName
            return point
        }
    }
}
