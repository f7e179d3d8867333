package com.gardavio.android.armada.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.View
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import org.json.JSONArray
import java.lang.ref.WeakReference

/** 跟踪广告视图可见性，采集观测事件。 */
class ViewVisibilityTracker private constructor(ad: BaseMaterial) {

    companion object {
        /** 已创建且尚未停止的跟踪器列表。 */
        private val instances = ArrayList<ViewVisibilityTracker>()

        private var pauseReceiver: BroadcastReceiver? = null

        /** 创建指定广告的可见性跟踪器并注册到列表。 */
        fun create(ad: BaseMaterial): ViewVisibilityTracker {
            val tracker = ViewVisibilityTracker(ad)
            instances.add(tracker)
            return tracker
        }

        /** 向所有跟踪器派发暂停状态。 */
        private fun dispatchPaused(paused: Boolean) {
            for (tracker in ArrayList(instances)) {
                tracker.setPaused(paused)
            }
        }
    }

    private val materialSpace: Int = ad.materialSpace
    private val materialType: Int = ad.materialType
    private val materialKey: String? = ad.placementId
    private val fingerprint: String = DeviceUtil.digestHex(
        "$materialSpace${StringFog.decrypt("")}$materialKey ${TimeUtil.now()}".toByteArray(Charsets.UTF_8)
    )

    // 跟踪状态
    private var trackedView: WeakReference<View>? = null
    var tracking = false
    private var paused = false
    private var hasFocus = true
    private var visiblePercent = 100
    private var obstructions: ArrayList<ViewPosition> = ArrayList()

    // 计数器
    private var invisibleCount = 0
    private var pausedCount = 0
    private var zeroAreaCount = 0

    // 计时器
    private var visibleTime: Long = 0
    private var lastTickTime: Long = 0

    /** 开始跟踪 [view] 的可见性变化。 */
    fun startTracking(view: View) {
        trackedView = WeakReference(view)
        lastTickTime = TimeUtil.now()
        tracking = true

        if (pauseReceiver == null) {
            pauseReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    val action = intent?.action ?: return
                    when (action) {
                        StringFog.decrypt("") -> dispatchPaused(true)
                        StringFog.decrypt("") -> if (!DeviceUtil.isKeyguardSecure(context)) {
                            dispatchPaused(false)
                        }
                        StringFog.decrypt("") -> dispatchPaused(false)
                    }
                }
            }.also { receiver ->
                view.context.applicationContext.registerReceiver(
                    receiver,
                    IntentFilter().apply {
                        addAction(StringFog.decrypt(""))
                        addAction(StringFog.decrypt(""))
                        addAction(StringFog.decrypt(""))
                    },
                )
            }
        }

        view.postDelayed(ViewPoller(view, this), 1000)
    }

    /** 停止跟踪并将汇总数据写入数据采集器。 */
    fun stopTracking() {
        tracking = false
        instances.remove(this)
        updateTimer()

        val data = HashMap<String, Any?>().apply {
            put(StringFog.decrypt(""), fingerprint)
            put(StringFog.decrypt(""), materialSpace)
            put(StringFog.decrypt(""), materialType)
            materialKey?.let { put(StringFog.decrypt(""), it) }
            put(StringFog.decrypt(""), invisibleCount)
            put(StringFog.decrypt(""), pausedCount)
            put(StringFog.decrypt(""), zeroAreaCount)
            put(StringFog.decrypt(""), visibleTime)
        }
        ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
    }

    private fun setPaused(p: Boolean) {
        updateTimer()
        if (paused != p) {
            paused = p
            report()
        }
    }

    /** 根据焦点状态与遮挡视图列表更新可见百分比，有变化时上报。 */
    fun updateVisibility(view: View, focused: Boolean, occluders: ArrayList<ViewPosition>) {
        updateTimer()

        var changed = hasFocus != focused
        if (changed) hasFocus = focused

        val p = computeVisiblePercent(view, occluders)
        if (Math.abs(p - visiblePercent) > 1) {
            visiblePercent = p
            changed = true
        }

        obstructions = ArrayList(occluders)
        if (changed) report()
    }

    /** 计算视图未被遮挡的可见部分占其自身面积的百分比。 */
    private fun computeVisiblePercent(view: View, occluders: List<ViewPosition>): Int {
        val visibleRect = Rect()
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return 0
        }

        val overlapRects = ArrayList<Rect>()
        for (pos in occluders) {
            val occRect = Rect(visibleRect)
            if (occRect.intersect(pos.screenX, pos.screenY, pos.screenX + pos.width, pos.screenY + pos.height)) {
                overlapRects.add(occRect)
            }
        }

        val visibleArea = (visibleRect.bottom - visibleRect.top) *
                (visibleRect.right - visibleRect.left)
        val overlapArea = computeOverlapArea(overlapRects)
        val totalArea = view.width * view.height

        return (visibleArea - overlapArea) * 100 / totalArea
    }

    /** 按容斥原理（只计到两两相交项）估算矩形列表覆盖的面积。 */
    private fun computeOverlapArea(rects: ArrayList<Rect>): Int {
        // 去重：收集所有两两相交区域，减去多重覆盖部分
        val overlaps = ArrayList<Rect>()
        val count = rects.size
        for (i in 0 until count - 1) {
            for (j in i + 1 until count) {
                val intersection = Rect(rects[i])
                if (intersection.intersect(Rect(rects[j]))) {
                    overlaps.add(intersection)
                }
            }
        }

        // 单遍累加所有矩形面积
        var total = 0
        for (rect in rects) {
            total += (rect.right - rect.left) * (rect.bottom - rect.top)
        }
        // 移除多重覆盖部分（容斥原理第二项）
        for (overlap in overlaps) {
            total -= (overlap.right - overlap.left) * (overlap.bottom - overlap.top)
        }
        return total
    }

    /** 累加可见时间。 */
    private fun updateTimer() {
        if (lastTickTime > 0 && hasFocus && !paused && visiblePercent > 0) {
            visibleTime += TimeUtil.now() - lastTickTime
        }
        lastTickTime = TimeUtil.now()
    }

    private fun report() {
        if (trackedView?.get() == null || !hasFocus) invisibleCount++
        if (paused) pausedCount++
        if (hasFocus && visiblePercent == 0) zeroAreaCount++

        ArmadaManager.sDataCollect?.recordInternalData(
            StringFog.decrypt(""),
            HashMap<String, Any?>().apply {
                put(StringFog.decrypt(""), fingerprint)
                put(StringFog.decrypt(""), materialSpace)
                put(StringFog.decrypt(""), materialType)
                materialKey?.let { put(StringFog.decrypt(""), it) }
                put(StringFog.decrypt(""), visiblePercent)
                put(StringFog.decrypt(""), !hasFocus)
                put(StringFog.decrypt(""), paused)
                put(StringFog.decrypt(""), obstructions.isNotEmpty())
                JSONArray().apply {
                    for (pos in obstructions) put(pos.toJson())
                }.also { put(StringFog.decrypt(""), it.toString()) }
            },
        )
    }

    /** 视图可见性轮询任务，每隔 1 秒检查一次跟踪状态。 */
    private class ViewPoller(view: View, private val tracker: ViewVisibilityTracker) : Runnable {
        private val viewRef = WeakReference(view)

        override fun run() {
            val view = viewRef.get()
            if (view != null && tracker.tracking) {
                val overlapping = DeviceUtil.getOverlappingViews(view)
                tracker.updateVisibility(view, DeviceUtil.isViewVisible(view), overlapping)
                view.postDelayed(ViewPoller(view, tracker), 1000)
            }
        }
    }
}
