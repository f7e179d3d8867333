/*
 * Turns one ImpressionStats into a flat key-value map and passes it to ArmadaManager's data
 * collector under a single event name. reportImpression creates a new HashMap and has
 * fillImpressionData copy the stats fields into it. It then adds the exposed argument and, for
 * exposed impressions, the time elapsed since the stats were created, and records the map. No
 * state is kept between calls.
 */
package com.gardavio.android.armada.sdk.impression

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.TimeUtil

/**
 * Reports impression statistics to the data collector.
 */
object ImpressionReporter {

    fun reportImpression(stats: ImpressionStats, exposed: Boolean) {
        val kv = HashMap<String, Any>()
        fillImpressionData(kv, stats)

        // This stores the caller's exposed argument under its own key, separate from
        // stats.exposed, which fillImpressionData already wrote.
        kv[StringFog.decrypt("")] = exposed
        if (exposed) {
            // The age in TimeUtil milliseconds: for example, createdTime 1000 and now 4500 gives
            // 3500. Unexposed reports leave this key out.
            kv[StringFog.decrypt("")] = TimeUtil.currentMillis() - stats.createdTime
        }

        // When sDataCollect is null the map is discarded with no retry or error.
        ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), kv)
    }

    /**
     * Map values are non-null Any, so searchId, placementId and requestId are added only when
     * present; every other key is always written. If two decrypted keys were equal, the later put
     * would overwrite the earlier one.
     */
    private fun fillImpressionData(kv: MutableMap<String, Any>, stats: ImpressionStats) {
        kv[StringFog.decrypt("")] = stats.sourceState
        kv[StringFog.decrypt("")] = stats.sspState
        kv[StringFog.decrypt("")] = stats.placementState
        kv[StringFog.decrypt("")] = stats.loaded
        kv[StringFog.decrypt("")] = stats.exposed
        kv[StringFog.decrypt("")] = stats.reported
        kv[StringFog.decrypt("")] = stats.requestTime
        kv[StringFog.decrypt("")] = stats.retryCount
        kv[StringFog.decrypt("")] = stats.impressionTime
        kv[StringFog.decrypt("")] = stats.clicked
        kv[StringFog.decrypt("")] = stats.createdTime
        kv[StringFog.decrypt("")] = System.currentTimeMillis()
        stats.searchId?.let { kv[StringFog.decrypt("")] = it }
        kv[StringFog.decrypt("")] = stats.sourceId
        kv[StringFog.decrypt("")] = stats.sspId
        stats.placementId?.let { kv[StringFog.decrypt("")] = it }
        // Each of the four timers adds a pair of values: its start time and its duration.
        kv[StringFog.decrypt("")] = stats.sourceTimer.startTime()
        kv[StringFog.decrypt("")] = stats.sourceTimer.duration()
        kv[StringFog.decrypt("")] = stats.sspTimer.startTime()
        kv[StringFog.decrypt("")] = stats.sspTimer.duration()
        kv[StringFog.decrypt("")] = stats.placementTimer.startTime()
        kv[StringFog.decrypt("")] = stats.placementTimer.duration()
        kv[StringFog.decrypt("")] = stats.searchTimer.startTime()
        kv[StringFog.decrypt("")] = stats.searchTimer.duration()
        stats.requestId?.let { kv[StringFog.decrypt("")] = it }
        kv[StringFog.decrypt("")] = stats.position
        kv[StringFog.decrypt("")] = stats.latency
    }

}
