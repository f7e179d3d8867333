/*
 * Keeps a persisted list of ad material lifetimes and reports entries through the collector. The
 * public methods only pack arguments into a Bundle and post a message, so all work runs in posting
 * order on one background HandlerThread. For each message, RecordHandler reads the JSON list from
 * settings, applies the change and writes the whole list back, so the settings store is the only
 * state carried between messages. flush reports every stored entry with the last saved alive time,
 * then clears the list and starts a heartbeat that refreshes that time every minute.
 */
package com.gardavio.android.armada.sdk

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.MaterialLivesResponse.MaterialLife
import com.gardavio.android.armada.utility.TimeUtil
import com.google.gson.Gson

class MaterialRecorder(
    private val settings: IMaterialSettings,
    private val collector: IArmadaDataCollector
) {

    private val handler: Handler

    init {
        // The thread must be started before its looper is read, because getLooper returns null for
        // an unstarted thread and otherwise waits until the looper is ready.
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        handler = RecordHandler(thread.looper, settings, collector)
    }

    /**
     * Validation happens later on the handler thread, so bad input is dropped silently; for
     * example, addRecord(3, "p", "s", 0, 100) stores nothing because requestTime is not positive.
     */
    fun addRecord(id: Int, placement: String, searchId: String, requestTime: Long, fillTime: Long) {
        val msg = Message()
        msg.what = MSG_ADD
        val bundle = Bundle()
        bundle.putInt(KEY_ID, id)
        bundle.putString(KEY_NAME, placement)
        bundle.putString(KEY_PARAM, searchId)
        bundle.putLong(KEY_START, requestTime)
        bundle.putLong(KEY_END, fillTime)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * The matching entry is reported with the close type and the current time and then removed; if
     * nothing matches, no report is sent.
     */
    fun finishRecord(id: Int, placement: String, searchId: String) {
        val msg = Message()
        msg.what = MSG_FINISH
        val bundle = Bundle()
        bundle.putInt(KEY_ID, id)
        bundle.putString(KEY_NAME, placement)
        bundle.putString(KEY_PARAM, searchId)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * The handler treats this exactly like finishRecord, reporting with the same close type before
     * removing the entry.
     */
    fun removeRecord(id: Int, placement: String, searchId: String) {
        val msg = Message()
        msg.what = MSG_DISCARD
        val bundle = Bundle()
        bundle.putInt(KEY_ID, id)
        bundle.putString(KEY_NAME, placement)
        bundle.putString(KEY_PARAM, searchId)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * Flush is queued ahead of the heartbeat, so the report uses the alive time saved by earlier
     * heartbeats rather than the current time; every call also starts another self-repeating
     * heartbeat chain beside any already running.
     */
    fun flush() {
        handler.sendEmptyMessage(MSG_FLUSH)
        handler.sendEmptyMessage(MSG_HEARTBEAT)
    }

    class RecordHandler(
        looper: Looper,
        private val settings: IMaterialSettings,
        private val collector: IArmadaDataCollector
    ) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_HEARTBEAT) {
                // Stores the alive time and schedules the next heartbeat a minute later
                val current = TimeUtil.currentTime()
                settings.setAliveTime(current)
                this.sendEmptyMessageDelayed(MSG_HEARTBEAT, 60000)
                // The return skips loading and saving the list, since the heartbeat carries no
                // record data.
                return
            }
            // Empty messages such as MSG_FLUSH get an empty Bundle here, so id reads as 0 and the
            // strings as null, and those values are never used.
            val data = msg.data
            val id = data.getInt(KEY_ID)
            val placement = data.getString(KEY_NAME)
            val searchId = data.getString(KEY_PARAM)
            val requestTime = data.getLong(KEY_START)
            val fillTime = data.getLong(KEY_END)

            // A missing or unparsable stored value starts from an empty response, and the save
            // below then overwrites whatever was stored.
            val record = settings.readMaterialLife()?.let {
                try {
                    Gson().fromJson(it, MaterialLivesResponse::class.java)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    null
                }
            } ?: MaterialLivesResponse()

            when (msg.what) {
                MSG_ADD -> {
                    // All five values must be valid before an entry is created, which matches the
                    // checks reportRecord applies later.
                    if (id > 0 && placement != null && searchId != null
                        && requestTime > 0 && fillTime > 0
                    ) {
                        val material = MaterialLife().apply {
                            this.space = id
                            this.placement = placement
                            this.searchId = searchId
                            this.requestTime = requestTime
                            this.fillTime = fillTime
                        }
                        record.materialLives.add(material)
                    }
                }
                MSG_FINISH -> {
                    if (id > 0 && placement != null && searchId != null) {
                        findRecord(record, id, placement, searchId)?.apply {
                            reportRecord(this, closeKey, TimeUtil.currentTime())
                            record.materialLives.remove(this)
                        }
                    }
                }
                MSG_DISCARD -> {
                    if (id > 0 && placement != null && searchId != null) {
                        findRecord(record, id, placement, searchId)?.apply {
                            reportRecord(this, closeKey, TimeUtil.currentTime())
                            record.materialLives.remove(this)
                        }
                    }
                }
                MSG_FLUSH -> {
                    flushRecord(record)
                }
            }

            // The list is written back after every message, even when nothing changed.
            try {
                val json = Gson().toJson(record)
                settings.saveMaterialLife(json)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }


        /**
         * All three fields must match and only the first hit is returned, so two identical adds
         * need two finish or remove calls to clear both.
         */
        private fun findRecord(
            response: MaterialLivesResponse,
            id: Int,
            placement: String,
            searchId: String
        ): MaterialLife? =
            response.materialLives.find {
                id == it.space && placement == it.placement
                        && searchId == it.searchId
            }

        /**
         * If no alive time was ever saved (value 0 or less), entries are cleared without being
         * reported.
         */
        private fun flushRecord(response: MaterialLivesResponse) {
            val time = settings.getLastAliveTime()
            if (time > 0) {
                response.materialLives.forEach {
                    reportRecord(it, aliveKey, time)
                }
            }
            response.materialLives.clear()
        }

        private fun reportRecord(record: MaterialLife, key: String, time: Long) {
            val id = record.space
            val placement = record.placement
            val requestTime = record.requestTime
            val fillTime = record.fillTime
            // Entries that fail these checks are skipped silently; searchId is used for matching
            // but is not included in the reported params.
            if (id > 0 && placement != null && requestTime > 0 && fillTime > 0 && time > 0) {
                val params = HashMap<String, Any>()
                params[spaceKey] = id
                params[placementKey] = placement
                params[requestKey] = requestTime
                params[fillKey] = fillTime
                params[timeKey] = time
                params[typeKey] = key
                collector.recordData(StringFog.decrypt(""), params)
            }
        }

        companion object {
            private val spaceKey = StringFog.decrypt("")
            private val placementKey = StringFog.decrypt("")
            private val requestKey = StringFog.decrypt("")
            private val fillKey = StringFog.decrypt("")
            private val timeKey = StringFog.decrypt("")
            private val typeKey = StringFog.decrypt("")
            private val aliveKey = StringFog.decrypt("")
            private val closeKey = StringFog.decrypt("")
        }

    }

    companion object {
        private const val MSG_ADD = 0x01
        private const val MSG_FINISH = 0x02
        private const val MSG_DISCARD = 0x03
        private const val MSG_FLUSH = 0x04
        private const val MSG_HEARTBEAT = 0x05

        private val KEY_ID = StringFog.decrypt("")
        private val KEY_NAME = StringFog.decrypt("")
        private val KEY_PARAM = StringFog.decrypt("")
        private val KEY_START = StringFog.decrypt("")
        private val KEY_END = StringFog.decrypt("")
    }

}
