/*
 * Records one ad impression: stage state codes, flags, identifiers and four duration timers.
 * ImpressionUpdater copies ids from an SSPInfo and request data into a stats object. Its
 * applyEvent folds each ImpressionTracker.State snapshot into the state codes, the clicked flag
 * and the timers. Because each state code's next value depends on its current one, applyEvent must
 * be called once per event, in the order the events happen. DurationTimer adds up active time
 * across start and stop intervals and counts restarts.
 */
package com.gardavio.android.armada.sdk.impression

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.TimeUtil

class ImpressionStats {

    /**
     * State codes: a field is UNSET until its first event, then ON if that event matched and NONE
     * if not. NONE becomes OFF on a later match, ON becomes OFF on the stop condition, and no
     * branch ever changes OFF.
     */
    companion object {
        const val NONE: Int = 0
        const val UNSET: Int = -1
        const val ON: Int = 1
        const val OFF: Int = 2
    }

    var searchState: Int = UNSET
    var sourceState: Int = UNSET
    var sspState: Int = UNSET
    var placementState: Int = UNSET
    var clicked: Boolean = false
    var loaded: Boolean = false
    var exposed: Boolean = false
    var reported: Boolean = false
    var requestTime: Long = 0L
    var createdTime: Long = System.currentTimeMillis()
    var impressionTime: Long = 0L
    /**
     * Renames the generated setter on the JVM so it does not clash with setRetryCount(Int) below,
     * which has the same JVM signature.
     */
    @set:JvmName("retryCountRef")
    var retryCount: Int = 0

    fun setRetryCount(count: Int) {
        retryCount = count
    }
    var searchId: String? = null
    var sourceId: Int = 0
    var sspId: Int = 0
    var placementId: String? = null
    var sourceTimer = DurationTimer()
    var sspTimer = DurationTimer()
    var placementTimer = DurationTimer()
    var searchTimer = DurationTimer()
    var requestId: String? = null
    var latency: Long = 0L
    var position: Int = 0

    /**
     * Chains the state, flag, time and id fields in declaration order, with StringFog.decrypt text
     * around the values; requestId, latency, position and the timers are not included.
     */
    override fun toString(): String {
        return StringFog.decrypt("")
                .plus(searchState).plus(StringFog.decrypt(""))
                .plus(sourceState).plus(StringFog.decrypt(""))
                .plus(sspState).plus(StringFog.decrypt(""))
                .plus(placementState).plus(StringFog.decrypt(""))
                .plus(clicked).plus(StringFog.decrypt(""))
                .plus(loaded).plus(StringFog.decrypt(""))
                .plus(exposed).plus(StringFog.decrypt(""))
                .plus(reported).plus(StringFog.decrypt(""))
                .plus(requestTime).plus(StringFog.decrypt(""))
                .plus(createdTime).plus(StringFog.decrypt(""))
                .plus(impressionTime).plus(StringFog.decrypt(""))
                .plus(retryCount).plus(StringFog.decrypt(""))
                .plus(searchId).plus(StringFog.decrypt(""))
                .plus(StringFog.decrypt(""))
                .plus(sourceId).plus(StringFog.decrypt(""))
                .plus(sspId).plus(StringFog.decrypt(""))
                .plus(placementId).plus(StringFog.decrypt(""))
                .plus(StringFog.decrypt(""))
    }

    /**
     * Sums the length of every interval between setActive(true) and setActive(false), plus any
     * interval still open when totalTime is read.
     */
    class DurationTimer() {

        /**
         * Seeds an earlier total and count; active stays null, so the next setActive(true) is not
         * counted.
         */
        constructor(totalTime: Long, count: Int): this() {
            this.accumulatedTime = totalTime
            this.count = count
        }

        /**
         * Null until the first setActive call, which is how setActive tells the first activation,
         * not counted, from later restarts.
         */
        private var active: Boolean? = null
        /**
         * Start of the open interval, or 0 when none is open; nothing is added while it is 0.
         */
        private var startTime: Long = 0L
        private var accumulatedTime: Long = 0L

        // Adds the time elapsed since the last start and restarts the interval while still active
        val totalTime: Long
            get() {
                // Reading has side effects: started at 1000 and read at 1300, it adds 300 and
                // moves the start to 1300, so a second read at 1400 adds only 100.
                if (startTime > 0L) {
                    val d = TimeUtil.now() - startTime
                    if (d > 0L) {
                        accumulatedTime += d
                    }

                    if (this.active == true) {
                        startTime = TimeUtil.now()
                    }
                }

                return accumulatedTime
            }
        /**
         * Number of reactivations after the first one.
         */
        var count: Int = 0
            private set

        fun startTime() = startTime

        fun duration() = totalTime

        fun setActive(active: Boolean) {
            // A repeated value is ignored, so a second setActive(true) does not reset the start
            // and lose the elapsed part of the interval.
            if (this.active != null && this.active == active) return

            val currTime = TimeUtil.now()
            if (active) {
                this.startTime = currTime
                // Example: true, false, true gives count 1.
                if (this.active != null) ++this.count
            } else if (this.startTime > 0L) {
                val d = currTime - this.startTime
                if (d > 0L) this.accumulatedTime += d
                this.startTime = 0L
            }

            this.active = active
        }
    }

    object ImpressionUpdater {

        fun applyInfo(stats: ImpressionStats, info: SSPInfo) {
            stats.searchId = info.searchId
            stats.sourceId = info.sourceId
            stats.sspId = info.sspId
            stats.placementId = info.placementId
        }

        fun applyRequest(stats: ImpressionStats, requestId: String?, position: Int, requestTimestamp: Long) {
            stats.requestId = requestId
            stats.position = position
            // requestTimestamp must come from the same clock as TimeUtil.now() for this difference
            // to mean anything.
            stats.latency = TimeUtil.now() - requestTimestamp
        }

        fun applyEvent(stats: ImpressionStats, state: ImpressionTracker.State, creatHash: Int) {
            applyPlacementState(stats, state, creatHash)
            applySourceState(stats, state)
            applySspState(stats, state)
            applyClicked(stats, state, creatHash)
            applySearchTimer(stats, state)
        }

        private fun applySourceState(stats: ImpressionStats, state: ImpressionTracker.State) {
            // Example: a first event with activityCount equal to activityStart gives ON, and a
            // later activityStop gives OFF.
            if (stats.sourceState == UNSET) {
                stats.sourceState = if (state.activityCount == ImpressionTracker.activityStart) ON else NONE
            } else if (stats.sourceState == NONE) {
                stats.sourceState = if (state.activityCount == ImpressionTracker.activityStart) OFF else NONE
            } else if (stats.sourceState == ON) {
                stats.sourceState = if (state.activityCount == ImpressionTracker.activityStop) OFF else ON
            }

            // The activity events also start and stop sspTimer.
            if (state.activityCount == ImpressionTracker.activityStart) {
                stats.sspTimer.setActive(true)
            } else if (state.activityCount == ImpressionTracker.activityStop) {
                stats.sspTimer.setActive(false)
            }
        }

        private fun applySspState(stats: ImpressionStats, state: ImpressionTracker.State) {
            if (stats.sspState == UNSET) {
                stats.sspState = if (state.resumedCount == ImpressionTracker.resumedStart) ON else NONE
            } else if (stats.sspState == NONE) {
                stats.sspState = if (state.resumedCount == ImpressionTracker.resumedStart) OFF else NONE
            } else if (stats.sspState == ON) {
                stats.sspState = if (state.resumedCount == ImpressionTracker.resumedStop) OFF else ON
            }

            // The resumed events start and stop placementTimer.
            if (state.resumedCount == ImpressionTracker.resumedStart) {
                stats.placementTimer.setActive(true)
            } else if (state.resumedCount == ImpressionTracker.resumedStop) {
                stats.placementTimer.setActive(false)
            }
        }

        private fun applyPlacementState(stats: ImpressionStats, state: ImpressionTracker.State, creatHash: Int) {
            // A zero hash leaves placementState and sourceTimer unchanged.
            if (creatHash == 0) return

            if (stats.placementState == UNSET) {
                stats.placementState = if (state.createdCount == creatHash) ON else NONE
            } else if (stats.placementState == NONE) {
                stats.placementState = if (state.createdCount == creatHash) OFF else NONE
            } else if (stats.placementState == ON) {
                // ON stays ON only while createdCount still equals the hash.
                stats.placementState = if (state.createdCount == creatHash) ON else OFF
            }

            // The resumedHash match is checked first, so it wins when both hashes match.
            if (state.resumedHash == creatHash) {
                stats.sourceTimer.setActive(false)
            } else if (state.createdCount == creatHash) {
                stats.sourceTimer.setActive(true)
            }
        }

        private fun applyClicked(stats: ImpressionStats, state: ImpressionTracker.State, creatHash: Int) {
            // Once true, clicked stays true; all three conditions must hold in the same snapshot.
            if (stats.clicked) return

            stats.clicked = state.activityCount == ImpressionTracker.activityStart
                    && state.resumedCount == ImpressionTracker.resumedStart
                    && state.createdCount == creatHash
        }

        private fun applySearchTimer(stats: ImpressionStats, state: ImpressionTracker.State) {
            // stoppedStart pauses searchTimer and stoppedStop restarts it.
            if (state.stoppedCount == ImpressionTracker.stoppedStart) {
                stats.searchTimer.setActive(false)
            } else if (state.stoppedCount == ImpressionTracker.stoppedStop) {
                stats.searchTimer.setActive(true)
            }
        }
    }
}
