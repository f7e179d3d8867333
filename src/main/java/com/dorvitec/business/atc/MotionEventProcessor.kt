/*
 * Groups the stream of touch events into gestures and turns each finished gesture into one AtData
 * report. ACTION_DOWN starts a fresh list and a new random group id. AntiCheatCollector.collect
 * converts every event, including the first, and the result is appended to the list. ACTION_UP or
 * ACTION_CANCEL closes the gesture: the code totals it, samples it and passes the result on. The
 * list and the id are shared across calls in this singleton without locking.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import java.util.UUID

object MotionEventProcessor {

    private var mMotionEventInfos: ArrayList<MotionEventInfo> = arrayListOf()

    /**
     * Events that arrive after an UP but before the next DOWN are still tagged with the previous
     * gesture's id.
     */
    private var touch_group_id = UUID.randomUUID().toString()

    const val POSITION_MAIN_PAGE = 0

    fun process(context: Context, motionEvent: MotionEvent, type: Int) {
        if (motionEvent.action == ACTION_DOWN) {
            mMotionEventInfos = arrayListOf()
            touch_group_id = UUID.randomUUID().toString()
        }
        if (mMotionEventInfos == null) return
        val info: MotionEventInfo =
            AntiCheatCollector.collect(
                motionEvent,
                context.resources.displayMetrics,
                touch_group_id,
                1
            )
        mMotionEventInfos.add(info)
        if (motionEvent.action == ACTION_UP
            || motionEvent.action == ACTION_CANCEL
        ) {
            //统计触摸面积和压力
            var touch_large: Long = 0
            var touch_and_touch_large_accumulate_distance: Long = 0
            var pressure_accumulate: Long = 0
            // This is the event just added, and it receives the totals; the loop below also counts
            // its own values.
            val item = mMotionEventInfos[mMotionEventInfos.size - 1]
            for (info in mMotionEventInfos) {
                try {
                    touch_and_touch_large_accumulate_distance += info
                        .accumulated_touch_major_distance
                        ?.toLong() ?: 0L
                } catch (ignored: java.lang.NumberFormatException) {
                }
                try {
                    touch_large += info
                        .accumulated_touch_minor_distance
                        ?.toLong() ?: 0L
                } catch (ignored: java.lang.NumberFormatException) {
                }
                try {
                    pressure_accumulate += info
                        .accumulated_pressure
                        ?.toLong() ?: 0L
                } catch (ignored: java.lang.NumberFormatException) {
                }
            }
            item.accumulated_touch_minor_distance =
                touch_large.toString()
            item.accumulated_touch_major_distance =
                touch_and_touch_large_accumulate_distance.toString()

            item.accumulated_pressure =
                pressure_accumulate.toString()
            val times = mMotionEventInfos.size
            // Long gestures shrink to 22 events: the first, 20 taken at multiples of lom, and the
            // last. For 50 events, lom is (50-2)/20 = 2, which picks indices 2 through 40 plus 0
            // and 49. Because i*lom never exceeds size-2, the bound check always passes.
            val atEvents: ArrayList<MotionEventInfo> = if (mMotionEventInfos.size > 1 + 20 + 1) {
                val data: ArrayList<MotionEventInfo> = arrayListOf()
                data.add(mMotionEventInfos[0])
                val lom = (mMotionEventInfos.size - 2) / 20
                for (i in 1..20) {
                    if (i * lom < mMotionEventInfos.size) {
                        data.add(mMotionEventInfos[i * lom])
                    }
                }
                data.add(mMotionEventInfos[mMotionEventInfos.size - 1])
                data
            } else {
                mMotionEventInfos
            }
            // times is the count before sampling, so the report's mlen can exceed the size of the
            // list it carries.
            val atData = AtData(context, type, atEvents, times)
            // When getProcessor returns null, nothing is saved, but the list is still reset on the
            // next line.
            AntiCheatCollector.getProcessor()?.saveData(atData)
            mMotionEventInfos = arrayListOf()
        }
    }

}
