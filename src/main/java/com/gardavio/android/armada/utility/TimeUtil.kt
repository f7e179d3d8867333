/*
 * All five methods return System.currentTimeMillis(), so they are interchangeable, and each
 * follows any change to the device clock.
 */
package com.gardavio.android.armada.utility

/**
 * Wall clock time in milliseconds.
 */
object TimeUtil {

    fun now(): Long {
        return System.currentTimeMillis()
    }

    fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    fun currentMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }
}
