/*
 * Keeps process-wide counters for low-memory events and caught exceptions, plus a process
 * identifier built lazily from elapsed realtime minus process CPU time, joined to the pid.
 */
package com.gardavio.android.armada.impl

import android.os.Process
import android.os.SystemClock

import com.`fun`.pocket.games.StringFog

object ExceptionTrack {

    private var mProcessId: String? = null

    val processId: String
        get() {
            if (mProcessId == null) {
                mProcessId = SystemClock.elapsedRealtime().minus(Process.getElapsedCpuTime())
                    .toString() + StringFog.decrypt("bg==") + Process.myPid()
            }
            return mProcessId!!
        }

    var lowMemoryCount = 0
        private set
    var lastLowMemoryTime: Long = 0
        private set

    var caughtExceptionCount = 0

    fun onLowMemory() {
        ++lowMemoryCount
        // Uses elapsedRealtime, so this value compares only with other uptime readings, not with
        // wall-clock time.
        lastLowMemoryTime = SystemClock.elapsedRealtime()
    }
}
