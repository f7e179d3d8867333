/*
 * Records events under a single hourly dp type through DPRecorder. Two checks gate each event:
 * recording is skipped on a release version unless it is forced open, and then also needs
 * armadaManager to report function TU_HOURLY_DP as enabled. The constructor registers that
 * function with Fluyt.armadaManager, so the manager must be available before an instance is
 * created.
 */
package com.android.fluyt.sdk

import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog
import java.util.regex.Pattern

class HourlyDP {

    /**
     * False by default, so on a release version nothing is recorded until setForceOpen(true) is
     * called.
     */
    private var mForceOpen = false

    private val isReleaseVersion: Boolean
        get() {
            // Evaluated again on every record. Pattern.matches needs the whole string to match,
            // not just a part of it.
            return Pattern.matches(RELEASE_PATTERN, StringFog.decrypt(""))
        }

    private val isSwitchOn: Boolean
        get() = with(Fluyt.armadaManager) {
            isFunctionEnabled(TU_HOURLY_DP, true)
        }

    init {
        with(Fluyt.armadaManager) {
            createEmbeddedSource(TU_HOURLY_DP, 1)
            setInternalSpace(TU_HOURLY_DP, true)
        }
    }

    fun setForceOpen(forceOpen: Boolean) {
        mForceOpen = forceOpen
    }

    fun recordData(key: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, key, map)
    }

    fun recordData(key: String, value: Int) {
        val map = HashMap<String, Any>()
        // Int and Boolean values are stored unconverted, unlike in FluytDataCollector.
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, key, map)
    }

    fun recordData(key: String, value: Boolean) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, key, map)
    }

    fun recordData(key: String, map: Map<String, Any>) {
        record(HOUR_DP_TYPE, key, map)
    }

    fun recordRData(key: String, map: Map<String, Any>?) {
        record(HOUR_DP_TYPE, key, map)
    }

    // Hourly events are always recorded under HOUR_DP_TYPE, whatever dpType is passed
    fun record(dpType: String, key: String, map: Map<String, Any>?) {
        // The release check runs first, so armadaManager is not queried when recording is already
        // blocked.
        if (!mForceOpen && isReleaseVersion) {
            return
        }
        if (isSwitchOn) {
            DPRecorder.record(HOUR_DP_TYPE, key, map)
        }
    }

    companion object {

        private var HOUR_DP_TYPE = StringFog.decrypt("")

        private var RELEASE_PATTERN = StringFog.decrypt("")

        private val TAG = HourlyDP::class.java.simpleName

        private var TU_HOURLY_DP = 3282
    }

}
