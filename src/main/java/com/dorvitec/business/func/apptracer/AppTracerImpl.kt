/*
 * Measures how long pages and the whole app stay in the foreground, and emits records for page
 * durations, open counts and per-session totals through wwkk.dp().recordNoFireBase under
 * RECORD_PATH. traceStart stores an uptime per page tag, and traceEnd turns it into a duration
 * record that also feeds two session accumulators, which are persisted so fixSessionTimeRecord can
 * report them after a restart. onAppEnterForeground and onAppEnterBackground update the time
 * points, start a new app session after a long enough gap, and pass the event on to registered
 * listeners. After each background entry, a delayed runnable reports the session totals and clears
 * the app session id unless a return to the foreground cancels it first. Fragment calls pass
 * through visibleToUserMap and configurationStateMap before they reach traceStart or traceEnd.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment

import com.`fun`.pocket.games.StringFog
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.base.WKBaseFragment
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

import java.lang.ref.WeakReference

/**
 * The constructor is private, so the single instance comes only from registerInstance in the
 * companion.
 */
internal class AppTracerImpl private constructor() : AppTracerManager, AppStateChangedListener {

    companion object {
        private val TAG = StringFog.decrypt("")
        private val RECORD_PATH = StringFog.decrypt("")
        private val KEY_PAGE_NAME = StringFog.decrypt("")
        private val KEY_DURATION = StringFog.decrypt("")
        private val KEY_START_TIME = StringFog.decrypt("")
        private val KEY_END_TIME = StringFog.decrypt("")
        private val KEY_FROM_PAGE = StringFog.decrypt("")
        private val KEY_TO_PAGE = StringFog.decrypt("")
        private val KEY_SESSION_ID = StringFog.decrypt("")
        private val KEY_PAGE_TYPE = StringFog.decrypt("")
        private val PAGE_NAME_DIRECT_SESSION_DURATION =
            StringFog.decrypt("")
        private val PAGE_NAME_SESSION_DURATION = StringFog.decrypt("")
        private val PAGE_NAME_R_SESSION_DURATION =
            StringFog.decrypt("")
        private val PAGE_NAME_OPEN_COUNT = StringFog.decrypt("")
        private val PAGE_NAME_OPEN_COUNT_A_WHILE_APART =
            StringFog.decrypt("")
        private val PAGE_NAME_R_OPEN_COUNT = StringFog.decrypt("")
        private val PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART =
            StringFog.decrypt("")
        private val SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION =
            StringFog.decrypt("")
        private val SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION =
            StringFog.decrypt("")
        private val SP_KEY_CACHE_APP_SESSION = StringFog.decrypt("")

        /**
         * Volatile so that a thread reading it outside the synchronized block sees a fully built
         * instance.
         */
        @Volatile
        private var instance: AppTracerImpl? = null

        /**
         * 单次后台超时
         */
        const val maxAllowableInterval = 2 * 60 * 1000L

        /**
         * Double-checked creation: the instance is built at most once, but it is handed to
         * wwkk.Ext.setAppTracerManager on every call.
         */
        fun registerInstance() {
            wwkk.Ext.setAppTracerManager(
                instance ?: synchronized(this) {
                    instance ?: AppTracerImpl().also { instance = it }
                }
            )
        }
    }

    /**
     * Returns the top activity name, or null when it is null or empty, so a non-null result means
     * an activity is currently on top.
     */
    override fun isApplicationInForeground(): String? {
        val topActivity = mWKBaseActivityLifecycleCallback.topActivity
        return if (TextUtils.isEmpty(topActivity)) {
            null
        } else {
            topActivity
        }
    }

    override fun getTopActivity(): String? {
        return mWKBaseActivityLifecycleCallback.topActivity
    }

    /**
     * TextUtils.isEmpty treats null as empty, so having no top activity at all also counts as
     * background.
     */
    override fun isApplicationInBackground(): Boolean {
        return TextUtils.isEmpty(mWKBaseActivityLifecycleCallback.topActivity)
    }

    /**
     * Main-looper handler, so enterBackgroundRunnable runs on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private var appSessionId: String = StringFog.decrypt("")
    private var pageSessionId: String = StringFog.decrypt("")

    /**
     * True once an activity-type page has been counted for the current foreground period.
     * onAppEnterForeground sets it from the entry page, and traceStart with a type sets it later
     * if needed, so the R open count is recorded at most once per period.
     */
    private var mEnterForegroundByActivityType = false
    /**
     * Marks the start of the current app session. It is reset in refreshAppSessionId and read for
     * the start time of the session total records.
     */
    private var mAppSessionActivityTimePoint: ActivityTimePoint? = null
    private var mEnterForegroundActivityTimePoint: ActivityTimePoint? = null
    private var mEnterBackgroundActivityTimePoint: ActivityTimePoint? = null

    /**
     * Sum of durations of pages that resolved to the activity type in this session; mirrored to
     * preferences after each addition.
     */
    private var accumulativeRealDurationInOnceSession = 0L

    /**
     * Sum of durations of pages that resolved to the activity or fluyt type in this session;
     * mirrored to preferences after each addition.
     */
    private var accumulativeDurationInOnceSession = 0L

    /**
     * Page tag mapped to the uptimeMillis at its traceStart. A repeated start for the same tag
     * overwrites the earlier time.
     */
    private val pageTraceMap = ArrayMap<String, Long>()

    // fragment逻辑
    private val visibleToUserMap = ArrayMap<String, Boolean>()
    /**
     * Per fragment id, whether the host activity was changing configuration at the last
     * traceFragmentEnd; traceFragmentStart reads it to skip restart signals.
     */
    private val configurationStateMap = ArrayMap<String, Boolean>()
    /**
     * Internal rather than private, so other code in the module can read the registered types.
     */
    internal val registerPageTypeMap = ArrayMap<String, PageType>()

    private val mWKBaseActivityLifecycleCallback =
        WKBaseActivityLifecycleCallback(this)

    /**
     * Guards against adding the lifecycle callback twice to the same application.
     */
    private var isRegistered = false

    /**
     * ActivityLifecycleCallback 拦截的就是所给的当前app内部的所有的activity的生命周期
     */
    @Synchronized
    override fun register(application: Application) {
        // Only the callback registration is guarded; fixSessionTimeRecord below still runs on
        // every call.
        if (!isRegistered) {
            isRegistered = true
            application.registerActivityLifecycleCallbacks(mWKBaseActivityLifecycleCallback)
        }
        // Reports any session totals persisted by an earlier process, then zeroes them.
        fixSessionTimeRecord()
    }

    override fun unregister(application: Application) {
        // Clearing the flag lets a later register add the callback again.
        application.unregisterActivityLifecycleCallbacks(mWKBaseActivityLifecycleCallback)
        isRegistered = false
    }

    override fun init() {

    }

    override fun create() {

    }

    override fun traceStart(pageTagName: String) {
        // uptimeMillis does not advance during deep sleep, so page durations leave out time the
        // device was asleep.
        pageTraceMap[pageTagName] = SystemClock.uptimeMillis()
    }

    override fun traceStart(pageTagName: String, pageType: PageType) {
        pageTraceMap[pageTagName] = SystemClock.uptimeMillis()
        // 本次前台尚未记录过 Activity 类型的打开时，补记一次 R 开头的打开量
        val detectedPageType = PageType.getPageType(pageTagName, PageType.activity)
        // The type is resolved from the tag with activity as the fallback. If it is activity and
        // no activity page has been counted in this foreground period yet, one R open count is
        // recorded now.
        if (PageType.activity.name == detectedPageType) {
            if (!mEnterForegroundByActivityType) {
                mEnterForegroundByActivityType = true
                recordAppOpen(pageTagName, PAGE_NAME_R_OPEN_COUNT)
            }
        }
    }

    override fun traceEnd(pageTagName: String, tracePageIntent: Boolean, pageType: PageType) {
        // Same as the full overload with no extra information.
        traceEnd(pageTagName = pageTagName, tracePageIntent = tracePageIntent, pageType, null)
    }

    override fun traceEnd(
        pageTagName: String,
        tracePageIntent: Boolean,
        pageType: PageType,
        extraInfo: Map<String, Any>?
    ) {

        val cutOffTime = SystemClock.uptimeMillis()
        // Null means there was no matching traceStart, or the start was already consumed, and then
        // nothing is recorded.
        val entranceTime = pageTraceMap[pageTagName]

        // 当前页面有开始记录
        if (entranceTime != null) {

            val entranceTimeTemp = entranceTime
            // Removing the start makes a second traceEnd without a new traceStart do nothing.
            pageTraceMap.remove(pageTagName)
            // Both times are uptimeMillis. For example, a start at 10000 and an end at 13500 give
            // a duration of 3500 ms.
            val duration = cutOffTime - entranceTimeTemp
            /**
             * traceEnd 使用pageType
             * 可作为方便调用的标准
             * 定义一个新类型
             * 可以认为支持不同额外业务逻辑的识别
             */
            val finalPageType = PageType.getPageType(pageTagName, pageType)

            val pageInfoMap = HashMap<String, Any>()
            pageInfoMap[KEY_PAGE_NAME] = pageTagName
            pageInfoMap[KEY_DURATION] = duration
            pageInfoMap[KEY_START_TIME] = entranceTimeTemp
            pageInfoMap[KEY_END_TIME] = cutOffTime

            // 处理session问题
            SharePreUtils.getInstance().putString(SP_KEY_CACHE_APP_SESSION, getAppSessionId())

            // The app session id was cached just above, so fixSessionTimeRecord can pair persisted
            // totals with it after a restart. Activity and fluyt pages add to the general total,
            // which is saved right away so it outlives the process; for example, 12000 plus 3500
            // stores 15500.
            if (PageType.activity.name == finalPageType || PageType.fluyt.name == finalPageType) {
                val tempDuration = accumulativeDurationInOnceSession + duration
                accumulativeDurationInOnceSession = tempDuration
                saveDuration(
                    SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION,
                    accumulativeDurationInOnceSession
                )
            }

            // Only pages that resolve to the activity type add to the real total.
            if (PageType.activity.name == finalPageType) {
                // 只有真实打开的Activity才记录R开头的日志
                val tempRealDuration = accumulativeRealDurationInOnceSession + duration

                accumulativeRealDurationInOnceSession = tempRealDuration
                saveDuration(
                    SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION,
                    accumulativeRealDurationInOnceSession
                )
            }

            pageInfoMap[KEY_SESSION_ID] = getAppSessionId()
            pageInfoMap[KEY_PAGE_TYPE] = finalPageType

            // With tracePageIntent, the previous and current top activities are added as from-page
            // and to-page; either one is left out when it is null or empty.
            if (tracePageIntent) {
                val lastTopActivity = mWKBaseActivityLifecycleCallback.lastTopActivity
                if (lastTopActivity != null && lastTopActivity.isNotEmpty()) {
                    pageInfoMap[KEY_FROM_PAGE] = lastTopActivity
                }
                val topActivity = mWKBaseActivityLifecycleCallback.topActivity
                if (topActivity != null && topActivity.isNotEmpty()) {
                    pageInfoMap[KEY_TO_PAGE] = topActivity
                }
            }

            // extraInfo is merged last, so its entries override the standard keys when the names
            // match.
            extraInfo?.apply {
                pageInfoMap.putAll(this)
            }
            //记录数据
            wwkk.dp().recordNoFireBase(RECORD_PATH, pageInfoMap)
            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + pageTagName + StringFog.decrypt("") + pageInfoMap)
                Log.v(TAG, StringFog.decrypt("") + pageTagName + StringFog.decrypt("") + duration)
            }
        }
    }

    /**
     * If the last end for this fragment happened during a configuration change, this start signal
     * is ignored entirely.
     */
    override fun traceFragmentStart(fragmentSignId: String) {
        configurationStateMap[fragmentSignId]?.apply {
            if (this) {
                // 因为配置 fragment 销毁将 visibleToUser 移除 此时回调 setUserVisibleHint(false) 或者 setUserVisibleHint(true)会重复调用
                // 需要经过 onActivityCreated(null) 方可正确回调 setUserVisibleHint(true) 复活
                // 此 API 的调用信号被顶替
                return
            }
        }
        // Starts when no state is stored or the stored state is true; a stored false means a hide
        // was already seen, so the start is skipped.
        if (visibleToUserMap[fragmentSignId] == null || visibleToUserMap[fragmentSignId] == true) {
            // 已经在false阶段保存了 true 的信号则 避免重复收集
            visibleToUserMap[fragmentSignId] = true
            // Each fragment start gets a fresh page session id before its timing begins.
            refreshPageSessionId()
            traceStart(fragmentSignId)
        }
    }

    override fun traceFragmentEnd(fragment: Fragment, fragmentSignId: String) {
        traceFragmentEnd(fragment, fragmentSignId, null)
    }

    override fun traceFragmentEnd(
        fragment: Fragment,
        fragmentSignId: String,
        extraInfo: Map<String, Any>?
    ) {
        // A fragment with no host activity is treated as not changing configuration.
        val isChangingConfigurations = fragment.activity?.isChangingConfigurations ?: false
        // Stored here so that traceFragmentStart can skip the restart that follows a configuration
        // change.
        configurationStateMap[fragmentSignId] = isChangingConfigurations
        if (isChangingConfigurations) {
            /*
            * 添加保护逻辑，方式设备横竖屏切换 导致 visibleToUser 操作减了两次。
            * 配置横竖屏，需要关注traceFragmentIsVisibleToUser 来源 是setUserVisibleHint 还是 onHiddenChanged
            * */
        } else {
            // Only a fragment currently marked visible is ended, and its state is then dropped so
            // the next start begins clean.
            if (visibleToUserMap[fragmentSignId] == true) {
                traceEnd(fragmentSignId, false, PageType.fragment, extraInfo)
                visibleToUserMap.remove(fragmentSignId)
            }
        }

    }

    override fun traceFragmentIsVisibleToUser(
        fragment: Fragment,
        fragmentSignId: String,
        isVisibleToUser: Boolean
    ) {
        /*
         * fragment.isAdded 判断的主要是 解决ViewPager 的使用中，多次runExecPendingActionsLocked流转activity的onResume()
         * 造成重复add的触发
         * 以及 手动控制fragment的  visible
         * */

        /*
         * isChangingConfigurations 主要用于细节处理，配置修改阶段不予以处理或者修改阶段额外处理
         * 配置修改时，一帧为单位触发各个Fragment的 setUserVisibleHint 方法导致traceStart或者traceEnd
         * 上下文 fragment配置的修改流程
         * */
        val isChangingConfigurations = fragment.activity?.isChangingConfigurations ?: false
        // Null versus a boolean counts as a change, so the first call for an id always counts as a
        // change. The new value is stored before the early returns below, so even ignored calls
        // update the map.
        val needClearState = (visibleToUserMap[fragmentSignId] != isVisibleToUser)
        visibleToUserMap[fragmentSignId] = isVisibleToUser

        // A fragment that is not added only gets its state updated and is never timed.
        if (!fragment.isAdded) {
            // isAdded Fragment 被add 其宿主Activity 不为null 才为真  调用时机为onAttach() 和 onDetach()
            return
        }

        if (isChangingConfigurations) {
            return
        }
        // A repeated call with an unchanged visibility neither restarts nor ends the timing.
        if (!needClearState) {
            return
        }
        if (isVisibleToUser) {
            refreshPageSessionId()
            traceStart(fragmentSignId)
        } else {
            // Only WKBaseFragment can supply extra page information for the record.
            val extraInfo = if (fragment is WKBaseFragment) {
                // 获取fragment额外辅助参数
                fragment.getAdditionalPageInfo()
            } else {
                null
            }
            traceEnd(fragmentSignId, false, PageType.fragment, extraInfo)
            visibleToUserMap.remove(fragmentSignId)
        }
    }

    override fun getPageSessionId(): String {
        return pageSessionId
    }

    /**
     * The page session id is an MD5 of the app identifier plus the current wall-clock
     * milliseconds, so each call yields a new id.
     */
    override fun refreshPageSessionId() {
        val pageTag = Utils.getIdentifier(wwkk.app().applicationContext);
        val curMillis = System.currentTimeMillis()
        pageSessionId = Utils.getStringMD5(pageTag + StringFog.decrypt("") + curMillis)
        wwkk.log(TAG, StringFog.decrypt("") + getPageSessionId())
    }

    override fun getAppSessionId(): String {
        return appSessionId
    }

    /***
     * 标记启动会话
     */
    override fun refreshAppSessionId(viewName: String?) {
        // Starting an app session resets the session start point and zeroes both accumulators in
        // memory and in preferences before creating the new id.
        mAppSessionActivityTimePoint =
            ActivityTimePoint.createOrReset(mAppSessionActivityTimePoint, viewName)
        resetCacheDuration()
        val pageTag = Utils.getIdentifier(wwkk.app().applicationContext)
        val curMillis = System.currentTimeMillis()
        appSessionId = Utils.getStringMD5(pageTag + StringFog.decrypt("") + curMillis)
        wwkk.log(TAG, StringFog.decrypt("") + getAppSessionId())
    }

    /**
     * Besides unregistering, this drops any pending enterBackgroundRunnable, so the session totals
     * are not reported by it.
     */
    override fun destroy() {
        unregister(wwkk.app())
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun traceEvent(pageName: String, pageType: PageType) {
        traceEvent(pageName, pageType, 0)
    }

    /**
     * Records a single event straight away with the given duration, 0 from the short overload. It
     * needs no traceStart and does not touch the session accumulators.
     */
    override fun traceEvent(pageName: String, pageType: PageType, duration: Long) {
        val pageInfo = HashMap<String, Any>()
        pageInfo[KEY_PAGE_NAME] = pageName
        pageInfo[KEY_DURATION] = duration
        pageInfo[KEY_PAGE_TYPE] = pageType.name
        pageInfo[KEY_SESSION_ID] = getAppSessionId()
        //记录数据
        wwkk.dp().recordNoFireBase(RECORD_PATH, pageInfo)
        wwkk.logv(TAG, StringFog.decrypt("") + pageType + StringFog.decrypt("") + pageInfo)
    }

    override fun doTest(testJson: String) {
    }

    override fun onAppEnterForeground(pageName: String, page: WeakReference<Activity>) {
        wwkk.log(TAG, StringFog.decrypt("") + page)

        mEnterForegroundActivityTimePoint = ActivityTimePoint.createOrReset(
            mEnterForegroundActivityTimePoint,
            pageName
        )
        // Returning before the delayed runnable fires cancels it, so the current session and its
        // totals carry on.
        mHandler.removeCallbacks(enterBackgroundRunnable)
        // 开始监控
        MonitorCompat.get().monitorAppLagOnResume()

        // Decides from the entry page whether this foreground period counts as opened by an
        // activity.
        mEnterForegroundByActivityType = PageType.activity.name == PageType.getPageType(
            pageName,
            PageType.activity
        )

        val current = SystemClock.elapsedRealtime()
        // elapsedRealtime includes sleep. For example, a background at 1,000,000 and a return at
        // 1,150,000 give a gap of 150,000 ms, which is over 120,000, so a new session starts; no
        // background point at all also means a new session.
        val isNewSession = ((mEnterBackgroundActivityTimePoint == null) || (current - mEnterBackgroundActivityTimePoint!!.elapsedRealtime > maxAllowableInterval))

        if (isNewSession) {
            // The session id is refreshed before the counts are recorded, so the counts carry the
            // new id.
            refreshAppSessionId(pageName)
            recordAppOpen(pageName, PAGE_NAME_OPEN_COUNT_A_WHILE_APART)
            if (mEnterForegroundByActivityType) {
                // 只有真实打开的Activity才记录R开头的日志
                recordAppOpen(pageName, PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART)
            }
        }

        // The plain open count is recorded on every foreground entry, whether or not a new session
        // started.
        recordAppOpen(pageName, PAGE_NAME_OPEN_COUNT)
        if (mEnterForegroundByActivityType) {
            // 只有真实打开的Activity才记录R开头的日志
            recordAppOpen(pageName, PAGE_NAME_R_OPEN_COUNT)
        }
        notifyAppEnterForeground(pageName, page)
    }

    override fun onAppEnterBackground(pageName: String, page: WeakReference<Activity>) {
        wwkk.log(TAG, StringFog.decrypt("") + page)
        mEnterBackgroundActivityTimePoint = ActivityTimePoint.createOrReset(
            mEnterBackgroundActivityTimePoint,
            pageName
        )
        // The foreground span runs from the last foreground point to this background point.
        recordForegroundDuration(
            mEnterForegroundActivityTimePoint,
            mEnterBackgroundActivityTimePoint
        )
        // 停止监控
        MonitorCompat.get().monitorAppLagOnPause()

        // If the app stays in the background for maxAllowableInterval, the runnable reports the
        // session totals and ends the session.
        mHandler.postDelayed(enterBackgroundRunnable, maxAllowableInterval)

        // The page session id is cleared on each background entry and set again only by the next
        // refreshPageSessionId.
        pageSessionId = StringFog.decrypt("")

        notifyAppEnterBackground(pageName, page)
    }

    /**
     * Guarded by its own monitor; both notify methods copy it under that lock.
     */
    private val appStateChangedListeners: ArrayList<AppStateChangedListener> = arrayListOf()

    override fun addAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners) {
            appStateChangedListeners.add(listener)
        }
    }

    override fun removeAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners) {
            appStateChangedListeners.remove(listener)
        }
    }

    override fun registerPageType(pageTagName: String, pageType: PageType) {
        registerPageTypeMap[pageTagName] = pageType
    }

    override fun unregisterPageType(pageTagName: String) {
        registerPageTypeMap.remove(pageTagName)
    }

    /**
     * Snapshot under the lock, with callbacks run outside it, so a listener may add or remove
     * listeners during a callback.
     */
    private fun notifyAppEnterBackground(pageName: String, page: WeakReference<Activity>) {
        val temp =
            synchronized(appStateChangedListeners) {
                if (appStateChangedListeners.size > 0) {
                    appStateChangedListeners.toTypedArray()
                } else {
                    null
                }
            }
        temp?.forEach {
            it.onAppEnterBackground(pageName, page)
        }
    }

    private fun notifyAppEnterForeground(pageName: String, page: WeakReference<Activity>) {
        val temp =
            synchronized(appStateChangedListeners) {
                if (appStateChangedListeners.size > 0) {
                    appStateChangedListeners.toTypedArray()
                } else {
                    null
                }
            }
        temp?.forEach {
            it.onAppEnterForeground(pageName, page)
        }
    }

    /**
     * Builds a count record: the page name field holds the count key, the real page goes into the
     * to-page field, the duration is 0 and the start time is wall-clock milliseconds.
     */
    private fun recordAppOpen(pageName: String, countKey: String) {
        val temp = HashMap<String, Any>()
        temp[KEY_PAGE_NAME] = countKey
        temp[KEY_PAGE_TYPE] = PageType.count.name
        temp[KEY_SESSION_ID] = getAppSessionId()
        temp[KEY_DURATION] = 0

        temp[KEY_TO_PAGE] = pageName


        temp[KEY_START_TIME] = System.currentTimeMillis()

        //Tracer
        wwkk.dp().recordNoFireBase(RECORD_PATH, temp)
        if (wwkk.isDebug()) {
            Log.v(TAG, StringFog.decrypt("") + countKey + StringFog.decrypt("") + temp)
        }
    }

    private fun recordForegroundDuration(
        foregroundTag: ActivityTimePoint?,
        backgroundTag: ActivityTimePoint?
    ) {
        // Nothing is recorded until both a foreground and a background point exist.
        if (backgroundTag != null && foregroundTag != null) {
            // The duration comes from elapsedRealtime values, while the start and end fields below
            // hold each point's timeStamp.
            val curDuration = backgroundTag.elapsedRealtime - foregroundTag.elapsedRealtime

            val temp = HashMap<String, Any>()
            temp[KEY_PAGE_NAME] = PAGE_NAME_DIRECT_SESSION_DURATION
            temp[KEY_PAGE_TYPE] = PageType.all_duration.name
            temp[KEY_SESSION_ID] = getAppSessionId()
            temp[KEY_DURATION] = curDuration

            val fromActivity = foregroundTag.activityName
            if (fromActivity != null && fromActivity.isNotEmpty()) {
                temp[KEY_FROM_PAGE] = fromActivity
            }
            val toActivity = backgroundTag.activityName
            if (toActivity != null && toActivity.isNotEmpty()) {
                temp[KEY_TO_PAGE] = toActivity
            }
            temp[KEY_START_TIME] = foregroundTag.timeStamp
            temp[KEY_END_TIME] = backgroundTag.timeStamp

            //Tracer
            wwkk.dp().recordNoFireBase(RECORD_PATH, temp)
        }
    }

    /**
     * Reports both session totals with their start, end and page details.
     * recordOnceSessionTimeByActivity then zeroes the totals, and the app session id is cleared
     * afterwards.
     */
    private val enterBackgroundRunnable =
        Runnable {
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
            val sessionId = getAppSessionId()
            recordOnceSessionTimeByActivity(
                true,
                accumulativeDurationInOnceSession,
                accumulativeRealDurationInOnceSession,
                sessionId
            )
            appSessionId = StringFog.decrypt("")
        }

    /**
     * Reads the totals and session id left in preferences, which traceEnd keeps up to date, and
     * reports them without time points; a value of 0 means nothing was pending.
     */
    private fun fixSessionTimeRecord() {
        val onceSessionTime = SharePreUtils.getInstance()
            .getLong(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, 0)
        val onceAppTime = SharePreUtils.getInstance()
            .getLong(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, 0)
        val cacheAppId = SharePreUtils.getInstance()
            .getString(SP_KEY_CACHE_APP_SESSION, StringFog.decrypt("")) ?: StringFog.decrypt("")
        wwkk.log(
            TAG,
            StringFog.decrypt("") + onceAppTime + StringFog.decrypt("") + onceSessionTime
        )
        recordOnceSessionTimeByActivity(false, onceAppTime, onceSessionTime, cacheAppId)
    }

    private fun recordOnceSessionTimeByActivity(
        includePageInfo: Boolean,
        onceAppTime: Long,
        onceSessionTime: Long,
        sessionId: String
    ) {
        // Each total is reported only when it is non-zero, so an empty session produces no
        // records.
        if (onceAppTime != 0L) {
            val temp = HashMap<String, Any>()
            temp[KEY_PAGE_NAME] = PAGE_NAME_SESSION_DURATION
            temp[KEY_PAGE_TYPE] = PageType.all_duration.name
            temp[KEY_DURATION] = onceAppTime
            temp[KEY_SESSION_ID] = sessionId
            // Page info is added only where a point exists; a point with a null activity name
            // yields an empty string.
            if (includePageInfo) {
                mAppSessionActivityTimePoint?.apply {
                    temp[KEY_START_TIME] = this.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.apply {
                    temp[KEY_END_TIME] = this.timeStamp
                    temp[KEY_TO_PAGE] = this.activityName ?: ""
                }
                mEnterForegroundActivityTimePoint?.apply {
                    temp[KEY_FROM_PAGE] = this.activityName ?: ""
                }
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH, temp)
            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + temp)
                Log.d(TAG, StringFog.decrypt("") + onceAppTime + " " + sessionId)
            }
        }

        // The real total follows the same rules as the general one but under its own page name.
        if (onceSessionTime != 0L) {
            val temp = HashMap<String, Any>()
            temp[KEY_PAGE_NAME] = PAGE_NAME_R_SESSION_DURATION
            temp[KEY_PAGE_TYPE] = PageType.all_duration.name
            temp[KEY_DURATION] = onceSessionTime
            temp[KEY_SESSION_ID] = sessionId
            if (includePageInfo) {
                mAppSessionActivityTimePoint?.apply {
                    temp[KEY_START_TIME] = this.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.apply {
                    temp[KEY_END_TIME] = this.timeStamp
                    temp[KEY_TO_PAGE] = this.activityName ?: ""
                }
                mEnterForegroundActivityTimePoint?.apply {
                    temp[KEY_FROM_PAGE] = this.activityName ?: ""
                }
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH, temp)
            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + temp)
                Log.d(TAG, StringFog.decrypt("") + onceSessionTime + " " + sessionId)
            }
        }
        // Runs whether or not anything was reported, so the same totals are never reported twice.
        resetCacheDuration()
    }

    private fun saveDuration(key: String, value: Long) {
        // Written immediately on each call, so the persisted value tracks the in-memory
        // accumulator after every traceEnd.
        SharePreUtils.getInstance().putLong(key, value)
    }

    /**
     * 重置一次性session 级别的记录
     */
    private fun resetCacheDuration() {
        // Clears the persisted copies as well as the fields, so fixSessionTimeRecord finds nothing
        // to report afterwards.
        saveDuration(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, 0)
        saveDuration(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, 0)

        accumulativeRealDurationInOnceSession = 0L
        accumulativeDurationInOnceSession = 0L
    }
}
