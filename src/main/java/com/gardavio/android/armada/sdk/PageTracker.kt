/*
 * Follows activity lifecycle callbacks to measure foreground sessions and the page path around a
 * material, and reports per-page statistics. register() installs LifecycleTracker. beginRecord()
 * then stores a template PageRecord, which the next trackable activity that resumes without a
 * record takes over, adding the two pages before it, itself and the time counters. Visible time
 * builds up on each pause. On destroy the record gains the page shown next and may be sent to
 * ArmadaManager.sDataCollect. An ActivityTimeline lives from the first started activity until the
 * last one stops.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.utility.ArmadaLog

/**
 * 页面追踪器
 *
 */
class PageTracker private constructor() {

    /**
     * 页面 id
     */
    var pageId: String? = null

    /**
     * 当前页面场景
     */
    var scene: String? = null

    /**
     * Exists only while at least one activity is started: it is created on the first start, then
     * reported and dropped when the started count returns to zero.
     */
    private var listener: ActivityTimeline? = null

    /**
     * 当前会话时间（应用从前台到后台）
     */
    private var sessionDuration: Long = 0

    /**
     * Its callbacks write the shared page, time and record state that refreshSession,
     * putSessionInfo and isActive read.
     */
    private val tracker = LifecycleTracker()

    /**
     * Watchers are created in onActivityCreated, told about every start and stop, and removed once
     * finishSession returns true on destroy.
     */
    private val watchers = ArrayList<SessionTracker>()

    val topActivityName: String
        get() {
            // Returns the sessionId of the first watcher that has a pending class, or an empty
            // string when none has one.
            for (watcher in watchers) {
                if (watcher.hasPendingClass()) {
                    return watcher.sessionId
                }
            }
            return ""
        }

    fun refreshSession(): Boolean {
        // Reset first so the value stays 0 when no page has resumed since the app came to the
        // foreground (resumeTime 0). Example: a page resumed at 10000 ms with 2000 ms already
        // spent in the foreground, read at 13000 ms, gives 3000 + 2000 = 5000.
        sessionDuration = 0
        if (tracker.resumeTime != 0L) {
            // 容错：elapsedRealtime 应单调递增
            sessionDuration = if (SystemClock.elapsedRealtime() - tracker.resumeTime > 0) {
                SystemClock.elapsedRealtime() - tracker.resumeTime + tracker.foregroundDuration
            } else {
                0
            }
        }
        // True from the first resume after coming to the foreground until the last started
        // activity stops.
        return tracker.currentPage != null
    }

    fun putSessionInfo(payload: MutableMap<String, Any>?) {
        // A null payload is ignored. The duration written is the one from the last refreshSession
        // call, so call that first to get a current figure; the third entry is measured from
        // foregroundStart at call time.
        payload ?: return
        tracker.currentPage?.name?.let {
            payload[StringFog.decrypt("")] = it
        }
        payload[StringFog.decrypt("")] = sessionDuration
        payload[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - tracker.foregroundStart
    }

    fun beginRecord(material: BaseMaterial) {
        // Replaces any earlier template not yet claimed; only the next trackable activity resumed
        // without a record takes it.
        tracker.currentRecord = RecordFactory.createRecord(material)
    }

    fun register(application: Application) {
        // Counts and page history are built only from callbacks received after this call, so it
        // has to run before activities start.
        application.registerActivityLifecycleCallbacks(tracker)
    }

    fun setPageIdChecked(pageId: String) {
        this.pageId = pageId
    }

    fun setSceneChecked(scene: String) {
        this.scene = scene
    }

    fun getListenerLabel(): String {
        return listener?.startTimeStr ?: ""
    }

    val label: String
        get() = getListenerLabel()

    @get:JvmName("listenerLabelRef")
    val listenerLabel: String
        get() = getListenerLabel()

    @get:JvmName("listenerStatusRef")
    val listenerStatus: Int
        get() = getListenerStatus()

    fun isActive(): Boolean = tracker.currentPage != null

    fun getListenerStatus(): Int {
        // Returns -1 while no timeline exists, that is while the app has no started activity.
        return listener?.index ?: -1
    }

    companion object {
        private const val MIN_DURATION_MS = 500
        var tag = StringFog.decrypt("")
            private set

        /**
         * 空实现
         */
        @JvmStatic
        fun warmUp() {

        }

        /**
         * Runs the delayed record handling of onActivityDestroyed on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        @get:JvmName("instanceRef")
        val instance: PageTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PageTracker() }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Statistics for one material page, with durations in milliseconds; RecordFactory fills the
     * material fields and LifecycleTracker fills the rest.
     */
    class PageRecord() {
        // ms
        var resumeTime: Long = 0
        var materialSpace: Int = 0
        var placementId: String? = null
        var materialType: Int = 0
        var materialId: String? = null

        var pageFirst: ActivityRef? = null
        var pageSecond: ActivityRef? = null
        var pageThird: ActivityRef? = null
        var pageFourth: ActivityRef? = null

        // 自前台起始到页面打开的会话时长
        var sessionDuration: Long = 0

        // 停留时长
        var visibleDuration: Long = 0
        // 生命周期时长
        var lifeDuration: Long = 0

        /**
         * Copies field by field; the ActivityRef fields point to the same objects as in the
         * source.
         */
        private constructor(other: PageRecord) : this() {
            resumeTime = other.resumeTime
            materialSpace = other.materialSpace
            placementId = other.placementId
            materialType = other.materialType
            materialId = other.materialId
            pageFirst = other.pageFirst
            pageSecond = other.pageSecond
            pageThird = other.pageThird
            pageFourth = other.pageFourth
            sessionDuration = other.sessionDuration
            visibleDuration = other.visibleDuration
            lifeDuration = other.lifeDuration
        }

        fun copy(): PageRecord {
            return PageRecord(this)
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.apply {
                append(StringFog.decrypt(""))
                    .append(materialSpace)
                append(StringFog.decrypt(""))
                    .append(placementId)
                append(StringFog.decrypt(""))
                append(StringFog.decrypt(""))
                    .append(materialType)
                append(StringFog.decrypt(""))
                    .append(materialId)
                append(StringFog.decrypt(""))

                append(StringFog.decrypt(""))
                    .append(pageFirst?.name)
                append(StringFog.decrypt(""))
                append(StringFog.decrypt(""))
                    .append(pageSecond?.name)
                append(StringFog.decrypt(""))
                append(StringFog.decrypt(""))
                    .append(pageThird?.name)
                append(StringFog.decrypt(""))
                append(StringFog.decrypt(""))
                    .append(pageFourth?.name)
                append(StringFog.decrypt(""))

                append(StringFog.decrypt(""))
                    .append(sessionDuration)
                append(StringFog.decrypt(""))
                    .append(visibleDuration)
                append(StringFog.decrypt(""))
                    .append(lifeDuration)
                append(StringFog.decrypt(""))
            }
            return builder.toString()
        }
    }

    object RecordFactory {
        fun createRecord(material: BaseMaterial): PageRecord {
            // Only the material fields are set here; page refs and durations are added when an
            // activity claims the record.
            return PageRecord().also {
                it.materialSpace = material.materialSpace
                it.materialType = material.materialType
                it.placementId = material.placementId
                it.materialId = material.adSlot.materialId
            }
        }
    }

    inner class LifecycleTracker : Application.ActivityLifecycleCallbacks {

        /**
         *  前后台活动次数
         */
        private var startedCount: Int = 0

        /**
         * 前一个页面上一个页面的 Activity
         */
        private var previousPage: ActivityRef? = null

        /**
         * 上一个页面的 Activity
         */
        private var lastPage: ActivityRef? = null

        /**
         *  当前页面的 Activity，resumed
         */
        var currentPage: ActivityRef? = null

        /**
         *  当前页面统计信息
         */
        var currentRecord: PageRecord? = null

        /**
         *  前台运行周期起始时间
         */
        var foregroundStart: Long = 0

        /**
         *  当前页面被打开（resumed）时间
         */
        var resumeTime: Long = 0

        /**
         *  前台累积停留时长
         */
        var foregroundDuration: Long = 0

        /**
         * Keyed by activity hashCode, with one entry per trackable activity that claimed a
         * template, kept until that activity is destroyed.
         */
        private val records = HashMap<Int, PageRecord>()

        private fun report(record: PageRecord) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.debug(StringFog.decrypt("") + record)
            }
            // Optional fields (placementId, materialId, page names) are left out when null instead
            // of being stored as null.
            val data = HashMap<String, Any>()
            data[StringFog.decrypt("")] = record.materialSpace
            record.placementId?.let { data[StringFog.decrypt("")] = it }
            data[StringFog.decrypt("")] = record.materialType
            record.materialId?.let { data[StringFog.decrypt("")] = it }
            record.pageFirst?.name?.let { data[StringFog.decrypt("")] = it }
            record.pageSecond?.name?.let { data[StringFog.decrypt("")] = it }
            record.pageThird?.name?.let { data[StringFog.decrypt("")] = it }
            record.pageFourth?.name?.let { data[StringFog.decrypt("")] = it }
            data[StringFog.decrypt("")] = record.visibleDuration
            // 物料载体 APP 的会话时长
            data[StringFog.decrypt("")] = record.sessionDuration
            data[StringFog.decrypt("")] = record.lifeDuration
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }

        /*
        记录目标 Activity 的独立页面数据
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // none stops at the first watcher whose trackActivity returns true. Only when every
            // watcher declines is a new one made with the current pageId and scene, and scene is
            // then cleared so it applies to one activity only.
            if (watchers.none { it.trackActivity(activity) }) {
                SessionTracker(pageId, scene).also {
                    it.trackActivity(activity)
                    watchers.add(it)
                }
            }
            scene = null
        }

        /*
        标志当前的页面的跳转路径
         */
        override fun onActivityStarted(activity: Activity) {
            startedCount++
            if (startedCount == 1) {
                // 前台起始时间
                foregroundStart = SystemClock.elapsedRealtime()
                // 开启 Timeline 统计
                listener = ActivityTimeline()
            }
            listener?.onActivityCreated(activity)
            watchers.forEach {
                it.markPending(activity)
            }
        }

        /*
        完善广告对应的当前页面的跳转路径
        为目标 Activity 记录统计信息
         */
        override fun onActivityResumed(activity: Activity) {
            // Stored so that the next pause can measure how long the page was resumed.
            resumeTime = SystemClock.elapsedRealtime()
            // Shifts the three-page history: the page two steps back is dropped, and the new page
            // becomes current below.
            previousPage = lastPage
            lastPage = currentPage
            val current = ActivityRef().also {
                it.name = activity.javaClass.name
                it.hash = activity.hashCode()
            }
            if (activity.trackable()) {
                // 用于会话路径
                if (records[activity.hashCode()] == null) {
                    // Claims the template only for an activity that has no record yet, so a later
                    // resume of the same activity keeps its first path. Clearing currentRecord
                    // hands each template to one activity. Example: the path A, B, C with C
                    // trackable gives pageFirst A, pageSecond B and pageThird C.
                    currentRecord?.copy()?.also {
                        it.sessionDuration = SystemClock.elapsedRealtime() - foregroundStart
                        it.pageFirst = previousPage
                        it.pageSecond = lastPage
                        it.lifeDuration = foregroundDuration
                        it.pageThird = current
                        records[activity.hashCode()] = it
                        currentRecord = null
                    }
                }
            }
            // Set on every resume, so onActivityPaused adds each visible stretch on its own.
            records[activity.hashCode()]?.resumeTime = SystemClock.elapsedRealtime()
            currentPage = current

            listener?.onActivityStarted(activity)
        }

        /*
        累积统计目标 Activity 的停留时长
         */
        override fun onActivityPaused(activity: Activity) {
            // Example: a page resumed at 1000 ms and paused at 4000 ms adds 3000 ms to the
            // foreground total, and to visibleDuration if the activity has a record.
            foregroundDuration += SystemClock.elapsedRealtime() - resumeTime
            if (activity.trackable()) {
                records[activity.hashCode()]?.also {
                    it.visibleDuration += SystemClock.elapsedRealtime() - it.resumeTime
                }
            }
            listener?.onActivityResumed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        /*
        进行当次会话的封存，标志结束
         */
        override fun onActivityStopped(activity: Activity) {
            listener?.onActivityStopped(activity)

            // Zero means the app left the foreground: the page history and times are cleared, and
            // the timeline is reported once and then dropped so the next start makes a new one.
            startedCount--
            if (startedCount == 0) {
                previousPage = null
                lastPage = null
                currentPage = null
                resumeTime = 0
                foregroundDuration = 0
                // 如果存在监听，则进行汇报
                if (listener != null) {
                    listener?.report()
                    listener = null
                }
            }
            watchers.forEach {
                it.clearPending(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Finished watchers are gathered first and removed after the loop, since removing them
            // inside forEach would break the iteration.
            val finishedRecords = ArrayList<SessionTracker>()
            watchers.forEach {
                if (it.finishSession(activity)) {
                    finishedRecords.add(it)
                }
            }
            watchers.removeAll(finishedRecords)
            if (!activity.trackable()) {
                return
            }
            val hash = activity.hashCode()
            records[hash]?.also {
                val page = currentPage
                // If another page is already current, it is the page shown after this one and
                // becomes pageFourth, and the record is removed at once. The record is reported
                // when pageFirst or pageSecond is null or lifeDuration is under 500 ms.
                if (page != null && page.hash != hash) {
                    it.pageFourth = page
                    if (it.pageFirst == null || it.pageSecond == null || it.lifeDuration < MIN_DURATION_MS) {
                        report(it.copy())
                    }
                    records.remove(hash)
                } else {
                    // Otherwise no newer page is current yet, so the record is kept for 500 ms and
                    // then removed. In this branch a missing pageFourth also meets the report
                    // condition.
                    mainHandler.postDelayed({
                        records.remove(hash)?.also {
                            if (page != null && page.hash != hash) {
                                it.pageFourth = page
                            }
                            // 数据不完整
                            if (it.pageFirst == null || it.pageSecond == null || it.pageFourth == null || it.lifeDuration < MIN_DURATION_MS) {
                                report(it.copy())
                            }
                        }
                    }, 500)
                }
            }
        }

        private fun Activity.trackable(): Boolean {
            // Trackability depends only on whether KeywordFilter.instance finds a keyword in the
            // class's canonical name.
            return KeywordFilter.instance.containsKeyword(this.javaClass.canonicalName)
        }
    }

    /**
     * name holds the activity's class name and hash its hashCode; onActivityDestroyed compares
     * hash against the record key.
     */
    class ActivityRef {
        var name: String? = null
        var hash: Int = 0
    }
}
