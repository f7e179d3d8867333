/*
 * A process-wide Observable that follows the app's foreground activity and several device flags,
 * and publishes a State snapshot on each change. startTracking seeds a new State from DeviceUtil
 * queries, then registers ActivityTracker for lifecycle callbacks and two broadcast receivers;
 * stopTracking unregisters those three and needs startTracking to have set them first. Each update
 * copies the current state, edits the copy and hands it to commitState. Separately,
 * ActivityTracker keeps a chained ActivityRecord that answers the name, depth and start-time
 * queries.
 */
package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil
import java.util.Observable

open class ImpressionTracker : Observable() {

    /**
     * These three stay null until startTracking assigns them.
     */
    private var activityCallbacks: ActivityTracker? = null

    private var actionReceiver: ActionReceiver? = null

    private var sessionReceiver: SessionReceiver? = null

    /**
     * The JvmName keeps the generated getter from clashing with the explicit getState() below on
     * the JVM.
     */
    @get:JvmName("stateRef")
    var state = State()
        private set

    fun getState() = state

    fun startTracking(context: Application) {
        // The seeded state replaces the old one without notifying observers; observers see these
        // values only when the next commitState runs.
        var inst = State()
        state = inst

        var value: Int

        // activityCount is CONNECTED_TYPE (0) when DeviceUtil.isWifiPreferred returns true,
        // otherwise DISCONNECTED_TYPE (1).
        value = if (context.let {
                DeviceUtil.isWifiPreferred(it)
            }) {
            CONNECTED_TYPE
        } else {
            DISCONNECTED_TYPE
        }
        inst.activityCount = value

        value = if (context.let {
                DeviceUtil.isScreenOn(it)
            }) {
            FOREGROUND_VALUE
        } else {
            BACKGROUND_VALUE
        }
        inst.resumedCount = value

        // ROAMING_VALUE is chosen only when the keyguard is both locked and secure; either check
        // failing gives NORMAL_VALUE.
        value = with(context) {
            if (DeviceUtil.isKeyguardLocked(this)
                && DeviceUtil.isKeyguardSecure(this)
            ) {
                ROAMING_VALUE
            } else {
                NORMAL_VALUE
            }
        }
        inst.stoppedCount = value

        // Registering on the Application makes the callbacks fire for every activity in the
        // process.
        activityCallbacks = ActivityTracker().apply {
            context.registerActivityLifecycleCallbacks(this)
        }

        val actionReceiver = ActionReceiver()
        this.actionReceiver = actionReceiver
        val actionFilter = IntentFilter().apply {
            addAction(StringFog.decrypt(""))
            addAction(StringFog.decrypt(""))
            addAction(StringFog.decrypt(""))
            addAction(StringFog.decrypt(""))
        }
        context.registerReceiver(actionReceiver, actionFilter)

        val sessionReceiver = SessionReceiver()
        this.sessionReceiver = sessionReceiver
        val sessionFilter = IntentFilter().apply {
            addAction(StringFog.decrypt(""))
        }
        context.registerReceiver(sessionReceiver, sessionFilter)
    }

    fun stopTracking(context: Application) {
        with(context) {
            unregisterActivityLifecycleCallbacks(activityCallbacks)
            unregisterReceiver(actionReceiver)
            unregisterReceiver(sessionReceiver)
        }
    }

    /**
     * Returns null before startTracking and whenever the current record has expired.
     */
    fun getActivityName(): String? {
        val tracker = activityCallbacks
        return tracker?.currentActivityName()
    }

    fun getStackDepth(): Int {
        val tracker = activityCallbacks
        return tracker?.currentStackDepth() ?: 0
    }

    fun getStartTime(): Long {
        val tracker = activityCallbacks
        return tracker?.currentStartTime() ?: 0L
    }

    private inner class ActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Each branch compares against a key decrypted on every call, and the first match
            // wins. Actions that match no branch do nothing.
            when (intent.action) {
                StringFog.decrypt("") -> {
                    if (DEBUG) {
                        Log.d(TAG, StringFog.decrypt(""))
                    }
                    updateResumedCount(FOREGROUND_VALUE)
                }
                StringFog.decrypt("") -> {
                    if (DEBUG) {
                        Log.d(TAG, StringFog.decrypt(""))
                    }
                    // This branch can commit twice, so observers may be notified twice for one
                    // broadcast.
                    updateResumedCount(BACKGROUND_VALUE)
                    if (DeviceUtil.isKeyguardSecure(context)) {
                        updateStoppedCount(ROAMING_VALUE)
                    }
                }
                StringFog.decrypt("") -> {
                    if (DEBUG) {
                        Log.d(TAG, StringFog.decrypt("") + StringFog.decrypt(if (intent.getBooleanExtra(StringFog.decrypt(""), false))
                            "" else ""))
                    }
                    // The mapping is inverted: a true extra gives DISCONNECTED_TYPE (1), while
                    // false or a missing extra gives CONNECTED_TYPE (0).
                    updateActivityCount(if (intent.getBooleanExtra(StringFog.decrypt(""), false))
                        DISCONNECTED_TYPE else CONNECTED_TYPE)
                }
                StringFog.decrypt("") -> {
                    updateStoppedCount(NORMAL_VALUE)
                }
                else -> { }
            }
        }
    }

    private inner class SessionReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (DEBUG) {
                Log.d(TAG, StringFog.decrypt(""))
            }
            resetSession()
        }

    }

    private inner class ActivityTracker: Application.ActivityLifecycleCallbacks {

        /**
         * A record links to the activity started before it: children inherit the root's
         * topClassName and startTime and add one to depth.
         */
        private inner class ActivityRecord {
            var className: String
            var topClassName: String
            var startTime: Long
            var depth: Int
            var lastSeenTime: Long

            constructor(className: String) {
                this.className = className
                this.topClassName = className
                this.startTime = TimeUtil.currentMillis()
                this.depth = 0
                this.lastSeenTime = 0L
            }

            /**
             * For example, if A starts at time 1000 (depth 0) and B starts while A's record is
             * still live, B gets depth 1, topClassName A and startTime 1000.
             */
            constructor(className: String, parent: ActivityRecord) {
                this.className = className
                this.topClassName = parent.topClassName
                this.startTime = parent.startTime
                this.depth = parent.depth + 1
                this.lastSeenTime = 0L
            }

            /**
             * Only a stop of the most recently started activity is recorded. In the usual order, B
             * starts before A stops, so A's stop finds B's record, leaves it untouched and B never
             * expires.
             */
            fun touch(className: String) {
                if (className == this.className) {
                    this.lastSeenTime = TimeUtil.currentMillis()
                }
            }

            // A record whose activity was stopped more than five seconds ago no longer counts.
            fun isExpired(): Boolean {
                // A lastSeenTime of 0 means the activity has not stopped yet, so the record never
                // expires.
                if (this.lastSeenTime <= 0) {
                    return false
                }
                // For example, a stop at 10000 means a query at 15001 is expired (5001 > 5000),
                // while one at 15000 is not.
                return TimeUtil.currentMillis() - this.lastSeenTime > 5_000
            }
        }

        private var record: ActivityRecord? = null

        fun currentActivityName(): String? {
            // This returns the root of the chain, not the activity started most recently.
            return record?.let { if (it.isExpired()) null else it.topClassName }
        }

        fun currentStackDepth(): Int {
            return record?.let { if (it.isExpired()) 0 else it.depth } ?: 0
        }

        fun currentStartTime(): Long {
            return record?.let { if (it.isExpired()) 0L else it.startTime } ?: 0L
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

        /**
         * A new activity extends a live chain. After expiry, or with no record, it starts a new
         * chain with a new start time and depth 0.
         */
        override fun onActivityStarted(activity: Activity) {
            val current = record
            if (current != null && !current.isExpired()) {
                record = ActivityRecord(activity.javaClass.name, current)
            } else {
                record = ActivityRecord(activity.javaClass.name)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (DEBUG) {
                Log.d(TAG, StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("") +
                        activity.hashCode())
            }
            handleResume(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            handlePause(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            record?.touch(activity.javaClass.name)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) { }

        override fun onActivityDestroyed(activity: Activity) {
            if (DEBUG) {
                Log.d(TAG, StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("") +
                        activity.hashCode())
            }
            handleDestroy(activity)
        }

    }

    /**
     * The constructor order must match the argument order in copy().
     */
    open class State(
        var activityCount: Int,
        var resumedCount: Int,
        var createdCount: Int,
        var intentExtra: String?,
        var pausedHash: Int,
        var resumedHash: Int,
        var stoppedCount: Int) {

        constructor() : this(0, 0, 0, null, 0, 0, 0)

        var firstActivity: Activity? = null

        var secondActivity: Activity? = null

        var thirdActivity: Activity? = null

        var sessionStart: Int = 0

        // Copies the counters and hashes only; activities and session start are not carried over.
        fun copy(): State {
            return State(activityCount, resumedCount, createdCount, intentExtra, pausedHash, resumedHash, stoppedCount)
        }

        override fun toString(): String {
            return StringBuilder()
                    .append(StringFog.decrypt("")).append(activityCount)
                    .append(StringFog.decrypt("")).append(resumedCount)
                    .append(StringFog.decrypt("")).append(createdCount)
                    .append(StringFog.decrypt("")).append(firstActivity?.javaClass?.simpleName ?: "")
                    .append(StringFog.decrypt("")).append(pausedHash)
                    .append(StringFog.decrypt("")).append(thirdActivity?.javaClass?.simpleName ?: "")
                    .append(StringFog.decrypt("")).append(resumedHash)
                    .append(StringFog.decrypt("")).append(secondActivity?.javaClass?.simpleName ?: "")
                    .append(StringFog.decrypt("")).append(sessionStart)
                    .append(StringFog.decrypt(""))
                    .toString()
        }

    }

    /**
     * Every updater follows the same pattern: copy the stored state, change fields on the copy,
     * then commit it.
     */
    private fun updateResumedCount(value: Int) {
        val next = state.copy().apply {
            resumedCount = value
        }
        commitState(next)
    }

    private fun updateActivityCount(value: Int) {
        val next = state.copy().apply {
            activityCount = value
        }
        commitState(next)
    }

    private fun updateStoppedCount(value: Int) {
        val next = state.copy().apply {
            stoppedCount = value
        }
        commitState(next)
    }

    private fun handleResume(activity: Activity) {
        val next = state.copy().apply {
            // createdCount holds the resumed activity's hashCode. For example, pausing X (hash 42)
            // sets resumedHash to 42, and resuming X makes both 42, so both are cleared.
            createdCount = activity.hashCode()
            firstActivity = activity
            intentExtra = activity.intent.getStringExtra(StringFog.decrypt(""))
            // The paused activity came back, so forget it.
            if (createdCount == resumedHash) {
                resumedHash = 0
                secondActivity = null
            }
        }
        commitState(next)
    }

    private fun handleDestroy(activity: Activity) {
        val next = state.copy().apply {
            // The destroyed activity's hash goes into pausedHash and the activity into
            // thirdActivity.
            pausedHash = activity.hashCode()
            thirdActivity = activity
        }
        commitState(next)
    }

    private fun handlePause(activity: Activity) {
        val next = state.copy().apply {
            resumedHash = activity.hashCode()
            secondActivity = activity
        }
        commitState(next)
    }

    private fun resetSession() {
        val next = state.copy().apply {
            // sessionStart takes createdCount, the hash of the last resumed activity, but it only
            // reaches observers because commitState keeps a copy without it.
            sessionStart = createdCount
        }
        commitState(next)
    }

    /**
     * Observers get `next` with its activity references and sessionStart, but the stored state is
     * a copy that drops them. As a result, getState never shows those fields and each later update
     * starts them from null or 0. setChanged must come first, because notifyObservers does nothing
     * unless the changed flag is set.
     */
    private fun commitState(next: State) {
        state = next.copy()
        setChanged()
        notifyObservers(next)
    }

    companion object {

        /**
         * This is always false, so none of the Log.d calls run.
         */
        val DEBUG = false

        val CONNECTED_TYPE = 0

        /**
         * The var constants can be reassigned at runtime, which changes the values later updates
         * store and what the alias getters return.
         */
        var DISCONNECTED_TYPE = 1

        val FOREGROUND_VALUE = 0

        var BACKGROUND_VALUE = 1

        val ROAMING_VALUE = 0

        var NORMAL_VALUE = 1

        val TAG = ImpressionTracker::class.java.simpleName

        fun isDebug() = DEBUG

        fun isDebugValue() = DEBUG

        fun getTag(): String = TAG

        fun getTagValue(): String = TAG

        /**
         * These getters read the constants on each access instead of caching them.
         */
        val activityStart get() = CONNECTED_TYPE

        val activityStop get() = DISCONNECTED_TYPE

        val resumedStart get() = FOREGROUND_VALUE

        val resumedStop get() = BACKGROUND_VALUE

        val stoppedStart get() = ROAMING_VALUE

        val stoppedStop get() = NORMAL_VALUE

        /**
         * The instance is created once under a lock on first access. The JvmName avoids a clash
         * with getInstance(), but the public constructor of this open class still allows other
         * instances.
         */
        @get:JvmName("instanceRef")
        val instance: ImpressionTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ImpressionTracker() }

        @JvmStatic
        fun getInstance() = instance

    }

}
