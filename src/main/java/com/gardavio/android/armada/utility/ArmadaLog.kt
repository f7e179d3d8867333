/*
 * Sends log messages to android.util.Log at five levels through one shared object. Each level has
 * three overloads: one uses the object's own tag, one takes the caller's tag, and one puts an
 * AdConfig2 label in front of the message through formatMessage. The short aliases near the end
 * only forward to those overloads.
 */
package com.gardavio.android.armada.utility

import android.util.Log

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.AdConfig2

object ArmadaLog {
    /**
     * This is the default tag for every overload that takes no tag argument; nothing in this
     * object reassigns it.
     */
    private var tag = StringFog.decrypt("")

    /**
     * Returns the object itself, so callers that go through instance reach the same single logger.
     */
    val instance: ArmadaLog
        get() = this

    fun verbose(msg: String) {
        Log.v(tag, msg)
    }

    fun info(msg: String) {
        Log.i(tag, msg)
    }

    fun debug(msg: String) {
        Log.d(tag, msg)
    }

    fun warn(msg: String) {
        Log.w(tag, msg)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun verbose(adConf: AdConfig2, msg: String) {
        Log.v(tag, formatMessage(adConf, msg))
    }

    fun info(adConf: AdConfig2, msg: String) {
        Log.i(tag, formatMessage(adConf, msg))
    }

    fun debug(adConf: AdConfig2, msg: String) {
        Log.d(tag, formatMessage(adConf, msg))
    }

    fun warn(adConf: AdConfig2, msg: String) {
        Log.w(tag, formatMessage(adConf, msg))
    }

    fun error(adConf: AdConfig2, msg: String) {
        Log.e(tag, formatMessage(adConf, msg))
    }

    fun i(msg: String) = info(msg)

    fun i(adConf: AdConfig2, msg: String) = info(adConf, msg)

    fun infoFor(adConf: AdConfig2, msg: String) = info(adConf, msg)

    fun d(msg: String) = debug(msg)

    fun w(adConf: AdConfig2, msg: String) = warn(adConf, msg)

    fun e(msg: String) = error(msg)

    fun e(adConf: AdConfig2, msg: String) = error(adConf, msg)

    /**
     * Joins, in this order, a fixed lead string, the config's label(), a second fixed string, and
     * the message.
     */
    private fun formatMessage(adConf: AdConfig2, msg: String): String {
        return StringFog.decrypt("") + adConf.label() + StringFog.decrypt("") + msg
    }
}
