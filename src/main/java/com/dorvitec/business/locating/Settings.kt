/*
 * Stores the active server region as an int in a private SharedPreferences file, and ServerLocator
 * reads and writes it through these methods. commit writes synchronously before returning.
 */
package com.dorvitec.business.locating

import android.content.Context
import android.content.SharedPreferences

import com.`fun`.pocket.games.StringFog

import kotlin.jvm.JvmStatic

object Settings {
    private val SETTINGS_FILE_NAME = StringFog.decrypt("")
    private val ACTIVATE_SERVER_REGION = StringFog.decrypt("")

    @JvmStatic
    fun setServerRegion(context: Context, serverRegion: Int) {
        getSharedPref(context).edit().putInt(ACTIVATE_SERVER_REGION, serverRegion).commit()
    }

    @JvmStatic
    fun getServerRegion(context: Context, defaultRegion: Int): Int {
        // If the key holds a non-int value, getInt throws ClassCastException and the default is
        // returned.
        return try { getSharedPref(context).getInt(ACTIVATE_SERVER_REGION, defaultRegion) } catch (e: ClassCastException) { defaultRegion }
    }

    private fun getSharedPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE)
    }
}
