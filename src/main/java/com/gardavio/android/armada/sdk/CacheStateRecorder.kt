/*
 * Keeps thread-safe maps keyed by space id or by a loader key. recordStart stamps a start time and
 * moves the space to REQUESTING. recordFinish drops that stamp and stores the duration the caller
 * passes in. Unseen keys read as NONE from getCacheStatus and as 0 from getLatency.
 */
package com.gardavio.android.armada.sdk

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Records per space the last cache status, and per loader the duration of its last load.
 */
object CacheStateRecorder {
    private val statuses: ConcurrentHashMap<Int, CacheStatus> = ConcurrentHashMap()
    private val accessTimes: ConcurrentHashMap<Int, Long> = ConcurrentHashMap()
    private val startTimes: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    private val latencies: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    enum class CacheStatus(val cacheStatus: Int) {
        // The numeric codes 0 to 5 follow the declaration order.
        CACHE_STATUS_NONE(0),
        CACHE_STATUS_REQUESTING(1),
        CACHE_STATUS_SUCCESS(2),
        CACHE_STATUS_NO_CONFIG(3),
        CACHE_STATUS_FAIL_NO_REQUEST(4),
        CACHE_STATUS_FAIL_NO_FILL(5)
    }

    fun recordAccess(spaceId: Int) {
        accessTimes[spaceId] = TimeUtil.now()
    }

    fun recordStatus(spaceId: Int, status: CacheStatus) {
        statuses[spaceId] = status
    }

    fun getCacheStatus(spaceId: Int): CacheStatus {
        return statuses[spaceId] ?: CacheStatus.CACHE_STATUS_NONE
    }

    fun recordStart(spaceId: Int, typeName: String, placementId: String) {
        startTimes[key(spaceId, typeName, placementId)] = TimeUtil.now()
        statuses[spaceId] = CacheStatus.CACHE_STATUS_REQUESTING
    }

    /**
     * The duration comes from the caller; the removed start time is not used to compute it.
     */
    fun recordFinish(spaceId: Int, typeName: String, placementId: String, durationMs: Long) {
        val key = key(spaceId, typeName, placementId)
        startTimes.remove(key)
        latencies[key] = durationMs
    }

    fun getLatency(spaceId: Int, typeName: String, placementId: String): Long {
        return latencies[key(spaceId, typeName, placementId)] ?: 0L
    }

    /**
     * Joins the space id, type name and placement id, so the same type and placement in two spaces
     * are tracked separately.
     */
    private fun key(spaceId: Int, typeName: String, placementId: String): String {
        return spaceId.toString() + StringFog.decrypt("") + typeName + StringFog.decrypt("") + placementId
    }
}
