/*
 * Saves and reads typed key-value pairs in one private SharedPreferences file, whose name is fixed
 * in the companion object. Writes use apply, which updates the in-memory map at once and writes to
 * disk in the background. Doubles have no native SharedPreferences type, so both put and get
 * convert them through their raw 64-bit pattern stored as a Long.
 */
package com.dorvitec.business.func.opa

import android.content.Context
import android.content.SharedPreferences

import com.cloud.opa.platform.IPreference
import com.`fun`.pocket.games.StringFog

class PreferenceImpl(context: Context) : IPreference {

    private val mSharedPreferences: SharedPreferences

    companion object {
        private val SHARED_PREFERENCE_NAME = StringFog.decrypt("")

    }


    /**
     * The context is used only here, and the preferences file is opened once per instance.
     */
    init {

        mSharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE
        )
    }

    override fun put(key: String, value: Boolean) {

        mSharedPreferences?.edit()?.putBoolean(key, value)?.apply()
    }

    override fun put(key: String, value: String) {

        mSharedPreferences?.edit()?.putString(key, value)?.apply()
    }

    override fun put(key: String, value: Int) {

        mSharedPreferences?.edit()?.putInt(key, value)?.apply()
    }

    override fun put(key: String, value: Long) {

        mSharedPreferences?.edit()?.putLong(key, value)?.apply()
    }

    override fun put(key: String, value: Double) {

        // Stored as raw bits in a Long so that get(key, Double) can rebuild the exact value with
        // Double.fromBits. Reading the same key with get(key, Long) returns the bit pattern, not
        // the number.
        mSharedPreferences?.edit()?.putLong(key, (value).toRawBits())?.apply()

    }

    override fun get(key: String, value: Boolean): Boolean {
        return mSharedPreferences?.getBoolean(key, value) ?: value
    }

    override fun get(key: String, value: String?): String? {
        return mSharedPreferences?.getString(key, value) ?: value
    }

    override fun get(key: String, value: Int): Int {
        return mSharedPreferences?.getInt(key, value) ?: value
    }

    override fun get(key: String, value: Long): Long {
        return mSharedPreferences?.getLong(key, value) ?: value
    }

    override fun get(key: String, value: Double): Double {
        // The default is also turned into raw bits, so a missing key decodes back to the caller's
        // default unchanged; for example, 1.5 goes to its bit pattern and back to 1.5.
        return mSharedPreferences?.getLong(key, (value).toRawBits())?.let { Double.fromBits(it) } ?: value
    }
}
