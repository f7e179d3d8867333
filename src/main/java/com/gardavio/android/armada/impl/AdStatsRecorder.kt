/*
 * Gathers the outcome of one ad request for a space and placement, then reports it as a key/value
 * event. The constructor registers a broadcast receiver that can mark the request succeeded. The
 * setters and mark methods fill in the tag, start time, source and shown/clicked flags. Calling
 * setEndTime runs report, which unregisters the receiver, builds the map, hands it to
 * ArmadaInitializer.sDataCollect when that is set, and logs it. Call setStartTime and the mark
 * methods before setEndTime, or their values miss the report.
 */
package com.gardavio.android.armada.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.`fun`.pocket.games.StringFog

class AdStatsRecorder(private val context: Context, private val space: Int, private val placement: String?) {

    /**
     * The event name and map keys are shared by every instance and are used by report and by the
     * receiver's extra lookup.
     */
    companion object {
        private var eventName = StringFog.decrypt("")
        private var spaceKey = StringFog.decrypt("")
        private var placementKey = StringFog.decrypt("")
        private var durationKey = StringFog.decrypt("")
        private var succeededKey = StringFog.decrypt("")
        private var shownKey = StringFog.decrypt("")
        private var clickedKey = StringFog.decrypt("")
        private var sourceKey = StringFog.decrypt("")
        private var tagKey = StringFog.decrypt("")
        private var actionExtraKey = StringFog.decrypt("")
        private var statusExtraKey = StringFog.decrypt("")

        private val TAG = AdStatsRecorder::class.java.simpleName

        fun getActionExtraKey(): String {
            return actionExtraKey
        }

        fun getStatusExtraKey(): String {
            return statusExtraKey
        }
    }

    private var tag: String? = null
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var succeeded: Boolean = false
    private var shown: Boolean = false
    private var clicked: Boolean = false
    private var source: String? = null

    /**
     * Acts only on a broadcast whose action matches and whose context is non-null. Then it reads
     * the string extra stored under the action-extra key and marks success only if it equals the
     * status-extra key value.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (StringFog.decrypt("") == action && context != null) {
                val status = intent.getStringExtra(getActionExtraKey())
                if (getStatusExtraKey() == status) {
                    markSucceeded()
                }
            }
        }
    }

    init {
        val filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        // The registration lasts until report unregisters it, so the receiver can flip succeeded
        // at any time before setEndTime.
        context.registerReceiver(receiver, filter)
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun markSucceeded() {
        succeeded = true
    }

    fun markShown() {
        shown = true
    }

    fun markClicked() {
        clicked = true
    }

    fun setSource(source: String) {
        this.source = source
    }

    /**
     * This is the call that triggers reporting, so it should be the last call made on a recorder.
     */
    fun setEndTime(endTime: Long) {
        this.endTime = endTime
        report()
    }

    private fun report() {
        try {
            // A second report would find the receiver already unregistered, and Android throws
            // IllegalArgumentException. Catching it lets the stats still be recorded.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val stats = HashMap<String, Any>()
        // For example, a start of 1000 and an end of 3500 give 2500. If setStartTime was never
        // called, startTime stays 0 and duration equals the raw end time.
        val duration = endTime - startTime
        stats[spaceKey] = space
        stats[placementKey] = placement ?: ""
        stats[durationKey] = duration
        // The flags are stored as the strings "true" or "false", while space and duration stay
        // numeric.
        stats[succeededKey] = succeeded.toString()
        stats[shownKey] = shown.toString()
        stats[clickedKey] = clicked.toString()
        stats[sourceKey] = source ?: StringFog.decrypt("")
        stats[tagKey] = tag ?: ""
        // When sDataCollect is null, nothing is recorded, but the log line below still runs.
        ArmadaInitializer.sDataCollect?.recordInternalData(eventName, stats)
        Log.i(TAG, StringFog.decrypt("") + stats)
    }

}
