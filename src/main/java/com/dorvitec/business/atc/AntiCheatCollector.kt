/*
 * Turns a MotionEvent into a MotionEventInfo of string fields for anti-cheat checks, and lazily
 * holds one shared AntiCheatProcessor. collect reads the current event and sums its batched
 * history. When metrics are given, it scales sizes and positions by screen density. It also adds a
 * stack-trace keyword flag and a status string from an optional CollectAssist, which must be set
 * beforehand through setCollectAssist.
 */
package com.dorvitec.business.atc

import android.util.DisplayMetrics
import android.view.MotionEvent
import com.`fun`.pocket.games.StringFog
import java.util.Arrays

/**
 * 采集触摸事件用于反作弊检测
 */
object AntiCheatCollector {
    /**
     * Null until setCollectAssist is called; until then collect falls back to a fixed string for
     * m_is_ok.
     */
    private var mCollectAssist: CollectAssist? = null
    private var antiCheatProcessor: AntiCheatProcessor? = null

    /**
     * 设置协助更新的接口
     */
    fun setCollectAssist(assist: CollectAssist) {
        mCollectAssist = assist
    }

    /**
     * 单例模式
     */
    fun getProcessor(): AntiCheatProcessor? {
        if (antiCheatProcessor == null) {
            synchronized(AntiCheatCollector::class.java) { //第二个检测可能因为多线程
                if (antiCheatProcessor == null) {
                    antiCheatProcessor = AntiCheatProcessor()
                }
            }
        }
        return antiCheatProcessor
    }

    /**
     * 内部采样方法
     */
    internal fun collect(event: MotionEvent, metrics: DisplayMetrics?, group: String, inActiveArea: Int): MotionEventInfo {
        val info = MotionEventInfo()
        info.in_active_area = inActiveArea.toString()
        info.group = group
        info.action = event.action.toString()
        // press_time is filled only for ACTION_UP, as milliseconds since the down event; e.g.
        // downTime 1000 and eventTime 1250 give "250".
        if (event.action == MotionEvent.ACTION_UP) {
            info.press_time = (event.eventTime - event.downTime).toString()
        }
        // Pressure is scaled by 100 and rounded, e.g. 0.456 becomes "46".
        info.pressure = java.lang.Long.valueOf(
            Math.round(event.pressure * 100).toLong()
        ).toString()
        info.obscured = java.lang.Long.valueOf((event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED).toLong()).toString()
        val count = event.historySize
        var sum_pressure: Long = 0
        var sum_tm_d: Long = 0
        var sum_tmn_d: Long = 0
        // Sums only the batched historical samples, not the current one, so with no history all
        // three sums stay 0; touch sizes are summed only when metrics is non-null.
        for (j in 0 until count) {
            sum_pressure += java.lang.Long.valueOf(
                Math.round(event.getHistoricalPressure(j) * 100).toLong()
            )
            metrics?.apply {
                sum_tm_d += java.lang.Long.valueOf(
                    Math.round(event.getHistoricalTouchMajor(j) * 100 / this.density).toLong()
                )
                sum_tmn_d += java.lang.Long.valueOf(
                    Math.round(event.getHistoricalTouchMinor(j) * 100 / this.density).toLong()
                )
            }
        }
        info.accumulated_pressure = sum_pressure.toString()
        info.accumulated_touch_major_distance = sum_tm_d.toString()
        info.accumulated_touch_minor_distance = sum_tmn_d.toString()
        metrics?.apply {
            // Pixels become dp by dividing by density, e.g. x 540 at density 3.0 gives "180";
            // touch sizes are also multiplied by 100 first. Without metrics these four fields keep
            // MotionEventInfo's defaults.
            val x_d = java.lang.Long.valueOf(Math.round(event.x / this.density).toLong())
            val y_d = java.lang.Long.valueOf(Math.round(event.y / this.density).toLong())
            val tm_d = java.lang.Long.valueOf(Math.round(event.touchMajor * 100 / this.density).toLong())
            val tmn_d = java.lang.Long.valueOf(Math.round(event.touchMinor * 100 / this.density).toLong())
            info.horizontal_distance = x_d.toString()
            info.vertical_distance = y_d.toString()
            info.touch_major_distance = tm_d.toString()
            info.touch_minor_distance = tmn_d.toString()
        }
        info.source = java.lang.Long.valueOf(event.source.toLong()).toString()
        // Tool type is read from pointer 0 only.
        info.tool_type = java.lang.Long.valueOf(event.getToolType(0).toLong()).toString()
        info.device_id = java.lang.Long.valueOf(event.deviceId.toLong()).toString()
        info.keyword = checkKeyword()

        info.m_is_ok = mCollectAssist?.mIsOk ?: StringFog.decrypt("")

        return info
    }

    /**
     * 协助方法
     */
    interface CollectAssist {
        val mIsOk: String
    }

    /**
     * Returns 1 if the current thread's stack trace text contains any of three marker strings,
     * otherwise 0.
     */
    private fun checkKeyword(): Int {
        val st = Thread.currentThread().stackTrace
        val s = Arrays.toString(st)
        return if (s.contains(StringFog.decrypt("")) || s.contains(StringFog.decrypt("")) || s.contains(StringFog.decrypt(""))) {
            1
        } else {
            0
        }
    }
}
