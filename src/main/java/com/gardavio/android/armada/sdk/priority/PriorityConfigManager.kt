/*
 * Holds the set of space ids that may receive priority config, and a single worker thread that
 * updates launch statistics. getConfigValue returns an empty string for ids outside the set and
 * for ids absent from the parsed cached JSON.
 */
package com.gardavio.android.armada.sdk.priority

import com.gardavio.android.armada.utility.TimeUtil
import java.util.concurrent.Executors

/**
 * Keeps the app-priority config of the spaces asked for, and the launch statistics in PriorityStore.
 */
class PriorityConfigManager {
    private val filterIds = HashSet<Int>()
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Runs on the worker thread. The first launch is written only when no positive value is
     * stored; then the count rises by one (for example, 4 becomes 5) and the last time is set to
     * now.
     */
    fun startStatsTask() {
        executor.execute {
            val now = TimeUtil.now()
            if (PriorityStore.firstLaunch <= 0L) {
                PriorityStore.setFirstLaunch(now)
            }
            PriorityStore.setLaunchCount(PriorityStore.launchCount + 1)
            PriorityStore.setLastTime(now)
        }
    }

    /**
     * The whole set is replaced under its own lock, so readers never see it half filled.
     */
    fun setFilterIds(ids: List<Int>) {
        synchronized(filterIds) {
            filterIds.clear()
            filterIds.addAll(ids)
        }
    }

    fun getConfigValue(spaceId: Int): String {
        synchronized(filterIds) {
            if (!filterIds.contains(spaceId)) {
                return ""
            }
        }
        // Parsing happens outside the lock and on every call.
        return PriorityConfigParser.parseArrayMap(PriorityConfigParser.getCachedJson())[spaceId] ?: ""
    }
}
