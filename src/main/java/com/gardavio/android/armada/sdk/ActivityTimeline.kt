/*
 * Records a timeline of activity lifecycle callbacks and hands it to a data collector. Each
 * callback calls recordEvent, which builds an ActivityEvent from the activity's class name, its
 * hashCode, an action label and two offsets from when this object was built, and appends that
 * event's JSON to one shared array. report puts the start time and the serialized array into a
 * map. It passes that map to ArmadaManager.sDataCollect through both recordData and
 * recordInternalData, and does nothing when no collector is set.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.os.SystemClock

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ActivityTimeline {
    private val startTime = TimeUtil.currentTimeMillis()
    private val startElapsed = SystemClock.elapsedRealtime()
    private val events = JSONArray()
    /**
     * Starts at -1 so the first onActivityCreated brings it to 0; only that callback advances it.
     */
    var index: Int = -1
        private set

    private fun setIndex(indexs: Int) {
        this.index = indexs
    }

    val startTimeStr: String
        get() = startTime.toString()

    fun onActivityCreated(activity: Activity) {
        recordEvent(StringFog.decrypt(""), activity)
        index++
    }

    fun onActivityStarted(activity: Activity) {
        recordEvent(StringFog.decrypt(""), activity)
    }

    fun onActivityResumed(activity: Activity) {
        recordEvent(StringFog.decrypt(""), activity)
    }

    fun onActivityStopped(activity: Activity) {
        recordEvent(StringFog.decrypt(""), activity)
    }

    fun report() {
        if (ArmadaManager.sDataCollect != null) {
            val extra = HashMap<String, Any>()
            extra[StringFog.decrypt("")] = startTime
            extra[StringFog.decrypt("")] = startTimeStr
            // The array is never cleared, so a second report sends every earlier event again along
            // with new ones.
            extra[StringFog.decrypt("")] = events.toString()
            if(ArmadaManager.sDataCollect != null){
                ArmadaManager.sDataCollect!!.recordData(StringFog.decrypt(""),extra)
            }
            if(ArmadaManager.sDataCollect != null){
                ArmadaManager.sDataCollect!!.recordInternalData(StringFog.decrypt(""),extra)
            }
        }
    }

    private fun recordEvent(action: String, activity: Activity) {
        val cls = activity.javaClass.name
        val hash = activity.hashCode()
        // Both offsets count from construction: time uses TimeUtil's clock, while elapsed uses
        // elapsedRealtime, which a wall-clock change does not move; an event 1500 ms in gives
        // about 1500 for both.
        val time = TimeUtil.currentTimeMillis() - startTime
        val elapsed = SystemClock.elapsedRealtime() - startElapsed
        val event = ActivityEvent(cls, hash, action, time, elapsed)
        // If put throws, the trace is printed and only this event is lost; later events are still
        // recorded.
        try {
            events.put(event.toJson())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private class ActivityEvent(private val name: String, private val hash: Int, private val action: String, private val time: Long, private val elapsed: Long) {

        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put(StringFog.decrypt(""), name)
            json.put(StringFog.decrypt(""), hash)
            json.put(StringFog.decrypt(""), action)
            json.put(StringFog.decrypt(""), time)
            json.put(StringFog.decrypt(""), elapsed)
            return json
        }
    }

}
