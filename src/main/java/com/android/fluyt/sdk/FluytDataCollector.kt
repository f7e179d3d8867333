/*
 * Turns events into maps of values, adds shared metadata and sends them to DPRecorder under one of
 * two dp types, with a copy to HourlyDP if one is set. The scalar overloads wrap their value in a
 * one-entry map. record(key, map) picks the type by whitelist membership, while recordForR always
 * uses the main type. Nothing is sent when canUploadInfo returns false.
 */
package com.android.fluyt.sdk

import android.os.Build
import com.android.fluyt.api.IFluytAssist
import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog

class FluytDataCollector internal constructor(private val mFluytAssist: IFluytAssist) {

    private var mHourlyDP: HourlyDP? = null

    fun setHourDP(hourlyDP: HourlyDP) {
        mHourlyDP = hourlyDP
    }

    fun record(key: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(key, map)
    }

    /**
     * Int, Long and Boolean values are stored as strings here. HourlyDP, by contrast, keeps Int
     * and Boolean unconverted.
     */
    fun record(key: String, value: Int) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    fun record(key: String, value: Long) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    fun record(key: String, value: Boolean) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    /**
     * Skips the whitelist check, so the event always goes under DP_TYPE.
     */
    internal fun recordForR(key: String, map: MutableMap<String, Any>) {
        record(key, map, DP_TYPE)
    }

    // Whitelisted events go to the main type, everything else to the secondary one
    fun record(key: String, map: MutableMap<String, Any>) {
        // The check is an exact, case-sensitive HashSet lookup on the event key.
        if (!mInternalWhiteSpace.contains(key)) {
            record(key, map, DP_TYPE_VICE)
        } else record(key, map, DP_TYPE)
    }

    /**
     * Adds the metadata directly into the caller's map. Any entry the caller already has under the
     * same keys is overwritten.
     */
    private fun record(key: String, map: MutableMap<String, Any>, dp: String) {
        if (!mFluytAssist.canUploadInfo()) {
            return
        }
        // If any step throws IllegalArgumentException or IllegalStateException, the event is
        // dropped silently. If DPRecorder throws, HourlyDP is not reached either.
        try {
            // Falls back to 0 when Fluyt.assist is null.
            map[StringFog.decrypt("")] = Fluyt.assist?.version ?: 0
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            map[StringFog.decrypt("")] = Fluyt.appCreateTime
            map[StringFog.decrypt("")] = Fluyt.startInitializeTime
            map[StringFog.decrypt("")] = Fluyt.sProcessId
            map[StringFog.decrypt("")] = Fluyt.sProcessStartTime
            val processShortName = Fluyt.sProcessShortName
            // Added only when non-null, because the map's value type does not accept null.
            if (processShortName != null) {
                map[StringFog.decrypt("")] = processShortName
            }
            map[StringFog.decrypt("")] = Build.VERSION.RELEASE
            DPRecorder.record(dp, key, map)
            // HourlyDP ignores the dp argument and records under its own hourly type.
            mHourlyDP?.record(dp, key, map)
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        }
    }

    companion object {

        private var DP_TYPE = StringFog.decrypt("")

        private var DP_TYPE_VICE = StringFog.decrypt("")

        private val INTERNAL_WHITE_SPACE: Array<String> = arrayOf(
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt("")
        )

        /**
         * Filled once in init from INTERNAL_WHITE_SPACE. Duplicate entries collapse to one.
         */
        private var mInternalWhiteSpace: HashSet<String> = HashSet()

        init {
            mInternalWhiteSpace.addAll(INTERNAL_WHITE_SPACE.toList())
        }
    }

}
