/*
 * Keeps a per-placement queue of loaded ad materials and runs one load cycle at a time through a
 * LoadImpl. startLoad runs policy and failure-limit checks on a background executor and then, if
 * the cache is short, marks the loader as loading and posts a fetch to its own Handler. LoadImpl
 * reports results back through the ILoadImplListener callbacks: fills are wrapped and queued, and
 * fetches repeat until the missing count is covered, while failures and timeouts end the cycle.
 * Readers use peekMaterial and pollMaterials, and a poll that takes anything can start a refill.
 * Listener callbacks are posted to the handler's looper, and loaders sort by eCPM and then by
 * priority.
 */
package com.gardavio.android.armada.loader

import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.CacheStateRecorder
import com.gardavio.android.armada.sdk.RecentMaterialFilter
import com.gardavio.android.armada.sdk.impression.ImpressionExecutor
import com.gardavio.android.armada.sdk.policy.PolicyData
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.TimeUtil
import com.gardavio.metis.quality.domestic.MetisRecord
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Base loader that owns the cached material queue and drives one load cycle.
 */
abstract class MaterialLoader(
    protected var adConfig: AdConfig2,
    protected val loadImpl: LoadImpl,
    protected val placementId: String?,
    protected var adLoadIndex: Int,
) :
        ILoadImplListener, Comparable<MaterialLoader> {
    /**
     * Token passed to LoadImpl as its search id and used in fill reports; it is regenerated on
     * each fetch so a request and its fill share one value.
     */
    private var cachedSearchId: String? = null

    // Initial eCPM, or fallback value when SDK eCPM update is unavailable.
    private var defaultEcpm = 0.0
    // Whether eCPM callbacks are forwarded to the listener.
    private var ecpmNotify = false
    // Secondary sorting value for equal-eCPM buckets.
    private var priority = 0
    /**
     * Set when a check pass finds the loader blocked by policy or by the no-fill limit, so the
     * caller can see that a load was asked for but not sent.
     */
    private var pendingRequest: Boolean = false

    /**
     * Passed along as sspExtra on each new material and as a field of the request and fill
     * reports.
     */
    var placementTag: String? = null

    /**
     * Written only on the handler's looper (see setListener) and read in callbacks posted to that
     * same looper.
     */
    private var listener: LoadListener? = null

    /**
     * Loader type as reported by LoadImpl; its typeName and platform key most of the reports and
     * policy lookups below.
     */
    val loaderType2: IMaterialLoaderType
        get() = loadImpl.getLoaderType()

    /**
     * Uses the LoadImpl's own looper when it has one, otherwise a pooled thread chosen by loader
     * type, so loaders of one type can share a message thread.
     */
    open fun getLooper2(): Looper =
        loadImpl.getLooper() ?: HandlerThreadPool.getThread(loaderType2).looper

    /**
     * Created lazily, so it binds to whatever getLooper2 returns at first use; fetch, timeout and
     * listener callbacks all run on this looper.
     */
    private val handler: LoadHandler by lazy {
        LoadHandler(this)
    }

    /**
     * Stored in milliseconds by setTimeoutMinutes; the manual request timeout uses maxTimeout from
     * LoadImpl instead.
     */
    protected var timeOut = 0L
    // Extra parameters attached to reports and materials.
    var extraParams: Map<String, Any>? = null

    /**
     * Number of materials this cycle set out to load, fixed when the cycle starts and sent with
     * failure reports.
     */
    private var currentCount = 0

    // Filled and still missing counts of the current load.
    private var filledCount = 0
    /**
     * Decremented by each fill; while it stays above zero another fetch is posted, so it is the
     * count asked for in the next fetch.
     */
    private var remainingCount = 0

    // Impression rate policy. 0 means no limit.
    private var impressionWindow = 0
    /**
     * The window is in seconds and the cap counts events over one day; checkPolicy turns the
     * window into milliseconds.
     */
    private var impressionCap = 0

    // Click rate policy. 0 means no limit.
    private var clickWindow = 0
    private var clickCap = 0

    // Start times of the current request (wall clock and elapsed realtime).
    var requestStartTime = 0L
    /**
     * Elapsed-realtime start of the cycle, used to measure load duration; finishLoad resets it to
     * 0.
     */
    private var fetchStartTime = 0L

    // Failure-window limits.
    private var failureLimit = 0
    /**
     * A load is blocked when at least failureLimit no-fill events fall inside the last
     * failureWindowHours hours; either value at 0 or below turns the check off.
     */
    private var failureWindowHours = 0

    /**
     * One of STATE_IDLE, STATE_LOADING or STATE_LOADED; results that arrive outside STATE_LOADING
     * are dropped.
     */
    private var state = STATE_IDLE

    // Whether an SDK eCPM query is still in flight.
    private var waitingEcpm = false
    // Last successful SDK eCPM query result.
    private var lastEcpm = 0.0

    var enabled = true

    // Whether cache reads trigger background loading.
    private var autoRequest = true

    var requestType = MtrRqTp.RT
    /**
     * Cached materials in arrival order; it is a concurrent queue because readers poll it while
     * fills arrive on the handler thread.
     */
    var materialQueue = ConcurrentLinkedQueue<BaseMaterial>()

    /**
     * Registers this loader as the LoadImpl's result callback, so every fill, failure and eCPM
     * event comes back here.
     */
    init {
        loadImpl.setLoadImplListener(this)
    }

    /**
     * Returns the placement id, or the config id as text when the placement id is null or empty,
     * so policy keys are never blank.
     */
    fun getPlacementOrAdIdOrNorFill(): String {
        return if (placementId.isNullOrEmpty()) {
            adConfig.id.toString()
        } else placementId
    }

    /**
     * Context handed to LoadImpl for requests: activity starts go through LoadImpl, and receiver
     * registration errors are absorbed.
     */
    private inner class CtaContextWrapper(context: Context?) :
            ContextWrapper(context) {
        /**
         * Routes activity launches from the ad library through LoadImpl.startCTAActivity with the
         * base context.
         */
        override fun startActivity(intent: Intent) {
            loadImpl.startCTAActivity(baseContext, intent)
        }

        /**
         * An IllegalArgumentException from the base context is printed and turned into a null
         * return instead of reaching the caller.
         */
        override fun registerReceiver(
            receiver: BroadcastReceiver?, filter: IntentFilter
        ): Intent? {
            return try {
                baseContext.registerReceiver(receiver, filter)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
         * caught here so teardown goes on.
         */
        override fun unregisterReceiver(receiver: BroadcastReceiver) {
            try {
                baseContext.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the wrapper itself, so code that asks for the application context still gets the
         * startActivity and receiver handling above.
         */
        override fun getApplicationContext(): Context {
            return this
        }

        /**
         * Because getApplicationContext returns this wrapper, component callbacks go to the base's
         * real application context through super instead.
         */
        override fun registerComponentCallbacks(callback: ComponentCallbacks) {
            super.getApplicationContext().registerComponentCallbacks(callback)
        }

        override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
            super.getApplicationContext().unregisterComponentCallbacks(callback)
        }
    }

    interface LoadListener {
        fun onLoadSuccess()

        fun onLoadFailure()

        fun onEcpmUpdated2()

        fun onEcpmUpdateFailed2()

        fun onRequestStart()
    }

    /**
     * Moves fetch and timeout work onto the loader's looper and calls back into the owner's
     * private handlers.
     */
    class LoadHandler(private val owner: MaterialLoader) :
            Handler(owner.getLooper2()) {
        companion object {
            const val MSG_LOAD = 1
            const val MSG_TIMEOUT = 2

            /**
             * Bundle keys that carry the two flags of a load message.
             */
            private val KEY_PRIMARY: String = StringFog.decrypt("")
            private val KEY_SECONDARY: String = StringFog.decrypt("")
        }

        /**
         * MSG_LOAD becomes handleFetch; a message without a bundle reads as not immediate and not
         * a backup request.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD -> {
                    val data = msg.data
                    val immediately = data != null && data.getBoolean(KEY_PRIMARY, false)
                    val isBackupRequest = data != null && data.getBoolean(KEY_SECONDARY, false)
                    owner.handleFetch(immediately, isBackupRequest)
                }

                MSG_TIMEOUT -> owner.handleTimeout()
            }
        }

        /**
         * Builds a fresh Message with both flags in its bundle, so handleMessage can read them
         * back with the same keys.
         */
        fun sendLoadMessage(immediately: Boolean, isBackupRequest: Boolean) {
            val msg = Message()
            msg.what = MSG_LOAD
            val data = Bundle()
            data.putBoolean(KEY_PRIMARY, immediately)
            data.putBoolean(KEY_SECONDARY, isBackupRequest)
            msg.data = data
            sendMessage(msg)
        }

        /**
         * Delayed by the timeout in milliseconds; finishLoad and the start of a new cycle remove
         * it by its what code.
         */
        fun sendTimeoutMessage(timeout: Long) {
            sendEmptyMessageDelayed(MSG_TIMEOUT, timeout)
        }
    }

    /**
     * Natural order follows comparePriority, so a sorted list puts higher-eCPM loaders first.
     */
    override fun compareTo(other: MaterialLoader): Int {
        return comparePriority(other)
    }

    fun getLogTag(): String {
        return "" + loaderType2.typeName + StringFog.decrypt("") + placementId + StringFog.decrypt("")
    }

    /**
     * SSP id from LoadImpl, used in request and fill reports.
     */
    protected val sspId: Int
        get() = loadImpl.getSSPId()

    /**
     * Built from the config id and adLoadIndex, so updateIndex changes it.
     */
    protected val cacheKey: String
        get() = "" + adConfig.id + StringFog.decrypt("") + adLoadIndex

    val isLoading: Boolean
        get() = state == STATE_LOADING

    val maxTimeout: Long
        get() = loadImpl.getMaxTimeOutTime()

    /**
     * Counts cached materials after dropping expired ones, and returns 0 whenever the policy check
     * fails, even if the queue is not empty.
     */
    val cachedCount: Int
        get() {
            removeExpired()
            return if (checkPolicy(false, false)) {
                materialQueue.size
            } else 0
        }

    /**
     * Latest expireTime among cached materials, or 0 when the queue is empty.
     */
    val maxTimeoutExpiry: Long
        get() {
            var maxTimeout: Long = 0
            for (entry in materialQueue) {
                val expire: Long = entry.expireTime
                if (expire > maxTimeout) {
                    maxTimeout = expire
                }
            }
            return maxTimeout
        }

    /**
     * Latest requestTime among cached materials, or 0 when the queue is empty.
     */
    val maxRequestTime: Long
        get() {
            var maxRequestTime: Long = 0
            for (entry in materialQueue) {
                val requestTime: Long = entry.requestTime
                if (requestTime > maxRequestTime) {
                    maxRequestTime = requestTime
                }
            }
            return maxRequestTime
        }

    fun isWaitingEcpmFlag(): Boolean {
        return waitingEcpm
    }

    private fun setWaitingEcpmFlag(state: Boolean) {
        waitingEcpm = state
    }

    /**
     * A positive last SDK value wins; otherwise the default is used, for example lastEcpm 0.0 and
     * defaultEcpm 1.5 give 1.5.
     */
    val ecpm: Double
        get() = if (lastEcpm > 0) {
            lastEcpm
        } else defaultEcpm

    fun setDefaultEcpm(ecpm: Double) {
        this.defaultEcpm = ecpm
    }

    /**
     * Read by CheckTask as the target cache size: the cycle requests this value minus the current
     * queue size.
     */
    abstract fun getAdId(): Int
    /**
     * Subclasses wrap a raw LoadImpl result into the cached material type; addMaterial then fills
     * in the shared fields.
     */
    abstract fun buildMaterialEntry(loadImp: MaterialImpl): BaseMaterial
    open fun getExtraWeight(): Int {
        return 0
    }

    /**
     * Config id, placement-or-config id and loader type name shared by most data reports.
     */
    private fun buildBaseParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adConfig.id
        params[StringFog.decrypt("")] = getPlacementOrAdIdOrNorFill()
        params[StringFog.decrypt("")] = loaderType2.typeName
        return params
    }

    /**
     * Runs on the handler looper for each MSG_LOAD: reports the request, asks LoadImpl for
     * remainingCount materials, arms the timeout and records a Request policy event.
     */
    private fun handleFetch(immediately: Boolean, isBackupRequest: Boolean) {
        // Runs before requestMaterial because it regenerates the search id, which requestMaterial
        // then reads without changing.
        reportSspRequest(remainingCount)
        MetisRecord.onSingleAdFetch(loadImpl.getSSPId(), placementId)
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.warn(adConfig, getLogTag() + StringFog.decrypt(""))
        }
        if (placementId != null) {
            ArmadaManager.sSettings?.setLastRequestTime(placementId, TimeUtil.currentTime())
        }
        val params = buildBaseParams()
        params[StringFog.decrypt("")] = remainingCount
        params[StringFog.decrypt("")] = isBackupRequest
        // Times how long building the policy snapshot takes, in milliseconds, and adds that
        // duration to the same report.
        val startTime = System.currentTimeMillis()
        params.putAll(buildPolicyParams())
        params[StringFog.decrypt("")] = System.currentTimeMillis() - startTime
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        // The wrapped context is built fresh on each fetch from the host context.
        requestMaterial(wrappedContext, remainingCount, immediately)
        // Only LoadImpls that want a manual timeout get one; handleTimeout ends the cycle if no
        // result came first.
        if (supportsTimeOut()) {
            // Schedule a manual timeout for this request.
            handler.sendTimeoutMessage(maxTimeout)
        }
        ArmadaManager.sPolicyControl?.recordEvent(
            PolicyEvent.Request,
            loaderType2.platform.platformName,
            loaderType2.typeName,
            adConfig.id,
            placementId ?: ""
        )
    }

    /**
     * Snapshot of the platform policy, the local caps and recent event counts for the request
     * report; empty when no policy control is set.
     */
    private fun buildPolicyParams(): Map<String, Any> {
        val params = LinkedHashMap<String, Any>()
        val policyLimiter = ArmadaManager.sPolicyControl
        if (policyLimiter != null) {
            // A missing platform policy is flagged in the report and replaced by a default
            // PolicyData so its fields can still be read.
            var effectivePolicy = policyLimiter.policies[loaderType2.platform.platformName]
            params[StringFog.decrypt("")] = effectivePolicy == null
            if (effectivePolicy == null) {
                effectivePolicy = PolicyData()
            }
            params[StringFog.decrypt("")] = effectivePolicy.level
            params[StringFog.decrypt("")] = effectivePolicy.version
            params[StringFog.decrypt("")] = effectivePolicy.count
            params[StringFog.decrypt("")] = effectivePolicy.timestamp
            params[StringFog.decrypt("")] = effectivePolicy.expireTime
            params[StringFog.decrypt("")] = effectivePolicy.entries.toString()
            params[StringFog.decrypt("")] = impressionCap
            params[StringFog.decrypt("")] = impressionWindow
            params[StringFog.decrypt("")] = clickCap
            params[StringFog.decrypt("")] = clickWindow
            // Counting windows: requests over 30 minutes, impressions, clicks and fast clicks over
            // one day, all per platform.
            params[StringFog.decrypt("")] = policyLimiter.countEvents(
                PolicyEvent.Request,
                loaderType2.platform.platformName,
                TimeUnit.MINUTES.toMillis(30)
            )
            params[StringFog.decrypt("")] = policyLimiter.countEvents(
                PolicyEvent.Impression,
                loaderType2.platform.platformName,
                TimeUnit.DAYS.toMillis(1)
            )
            params[StringFog.decrypt("")] = policyLimiter.countEvents(
                PolicyEvent.Click,
                loaderType2.platform.platformName,
                TimeUnit.DAYS.toMillis(1)
            )
            params[StringFog.decrypt("")] = policyLimiter.countEvents(
                PolicyEvent.FastClick,
                loaderType2.platform.platformName,
                TimeUnit.DAYS.toMillis(1)
            )

            // Milliseconds since the last request.
            params[StringFog.decrypt("")] = System.currentTimeMillis() - policyLimiter.lastEventTime(
                PolicyEvent.Request,
                adConfig.id,
                loaderType2.typeName,
                getPlacementOrAdIdOrNorFill()
            )

            // Click count for the current placement.
            params[StringFog.decrypt("")] = policyLimiter.countMatchingEvents(
                PolicyEvent.Click,
                adConfig.id,
                loaderType2.typeName,
                getPlacementOrAdIdOrNorFill(),
                TimeUnit.DAYS.toMillis(1)
            )

            // Impression count for the current placement.
            params[StringFog.decrypt("")] = policyLimiter.countMatchingEvents(
                PolicyEvent.Impression,
                adConfig.id,
                loaderType2.typeName,
                getPlacementOrAdIdOrNorFill(),
                TimeUnit.DAYS.toMillis(1)
            )

            // Milliseconds since the last impression and click for the current placement.
            params[StringFog.decrypt("")] = System.currentTimeMillis() - policyLimiter.lastEventTime(
                PolicyEvent.Impression,
                adConfig.id,
                loaderType2.typeName,
                getPlacementOrAdIdOrNorFill()
            )
            // Each elapsed value is the current time minus the last matching event time for this
            // config, type and placement.
            params[StringFog.decrypt("")] = System.currentTimeMillis() - policyLimiter.lastEventTime(
                PolicyEvent.Click,
                adConfig.id,
                loaderType2.typeName,
                getPlacementOrAdIdOrNorFill()
            )
        }
        return params
    }

    /**
     * Acts only while loading; a timeout that comes after a result or a failure finds another
     * state and does nothing.
     */
    private fun handleTimeout() {
        if (state == STATE_LOADING) {
            recordEventFailure(ERROR_TIMEOUT, currentCount, 0, StringFog.decrypt(""))
            finishLoad(false)
            triggerTimeOut()
        }
    }

    /**
     * Posted instead of assigned, so the listener changes on the same looper that reads it and
     * after any callbacks already queued.
     */
    fun setListener(listener: LoadListener?) {
        handler.post { this.listener = listener }
    }

    /**
     * For loader types without multi-floor support only the type name must match; otherwise the
     * placement id must also be non-null and equal.
     */
    fun isTypeMatch(typeName: String, placementId: String?): Boolean {
        val type = loaderType2
        return type.typeName == typeName && (!type.supportMultiFloor() || placementId != null && placementId == this.placementId)
    }

    /**
     * Expired entries are destroyed and collected during the walk, then removed in one pass.
     */
    private fun removeExpired() {
        val expiredMaterials: MutableList<BaseMaterial> = ArrayList()
        for (entry in materialQueue) {
            if (entry.isExpired()) {
                entry.destroy()
                expiredMaterials.add(entry)
            }
        }
        materialQueue.removeAll(expiredMaterials)
    }

    /**
     * When LoadImpl cannot report eCPM, the default value is applied at once, which ends the eCPM
     * wait set when the cycle started.
     */
    open fun requestMaterial(context: Context, count: Int, immediately: Boolean) {
        if (!loadImpl.supportEcpmUpdate()) {
            onEcpmUpdated(defaultEcpm)
        }
        // Reads the cached search id, which reportSspRequest set just before in handleFetch.
        loadImpl.searchId = getSearchId(false)
        loadImpl.choicePlacement = adConfig.choicePlacement
        loadImpl.requestMaterial(
            context,
            count,
            immediately,
            ArmadaManager.getInstance().getExtraParams(adConfig.id)
        )
    }

    /**
     * Lets LoadImpl react to the manual timeout after this loader has already closed the cycle.
     */
    fun triggerTimeOut() {
        loadImpl.onTimeOut()
    }

    fun supportsTimeOut(): Boolean {
        return loadImpl.supportTimeOut()
    }

    /**
     * Runs the policy and initialization checks off the main thread, then decides on the AsyncTask
     * result thread whether to start a cycle.
     */
    private inner class CheckTask(
        private val requestType: MtrRqTp,
        private val fetchImmediately: Boolean,
        private val extraParams: Map<String, Any>?,
    ) : AsyncTask<Any, Void, Boolean>() {
        override fun doInBackground(vararg params: Any): Boolean {
            return checkInitialized(*params)
        }

        override fun onPostExecute(result: Boolean) {
            onResult(result)
        }

        /**
         * Succeeds only when the platform is initialized, the policy allows a request and the
         * no-fill limit is not reached.
         */
        private fun checkInitialized(vararg params: Any): Boolean {
            val platform = loadImpl.getLoaderType().platform
            // Hitting the no-fill limit is reported as internal data before the policy check runs.
            val failLimitReached = hasReachedFailLimit()
            if (failLimitReached && ArmadaManager.sDataCollect != null) {
                val paramsCrash = HashMap<String, Any>()
                paramsCrash[StringFog.decrypt("")] = adConfig.id
                if (placementId != null) {
                    paramsCrash[StringFog.decrypt("")] = placementId
                }
                paramsCrash[StringFog.decrypt("")] = loaderType2.typeName
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), paramsCrash)
            }
            // checkPolicy with matchPlacement on records the outcome of each denial.
            val policyState = checkPolicy(true, false) && !failLimitReached
            // An uninitialized platform alone does not set the pending flag; only policy or
            // no-fill blocks do.
            pendingRequest = !policyState
            val initialized = platform.isInitialized && policyState
            if (initialized) {
                val platformInfo = DeviceUtil.getPlatformInfo(platform.platformName)
                val paramsInit = HashMap<String, Any?>()
                paramsInit[StringFog.decrypt("")] = platform.platformName
                paramsInit[StringFog.decrypt("")] = platformInfo.first
                paramsInit[StringFog.decrypt("")] = platformInfo.second
                paramsInit[StringFog.decrypt("")] = adConfig.id
                if (placementId != null) {
                    paramsInit[StringFog.decrypt("")] = placementId
                }
                paramsInit[StringFog.decrypt("")] = loaderType2.typeName
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), paramsInit)
            }
            return initialized
        }

        /**
         * A cycle starts only when the checks pass, no cycle is already loading and the cache is
         * short of its target.
         */
        private fun onResult(initialized: Boolean) {
            if (!initialized) {
                if (ArmadaManager.sDebugMode) {
                    if (loadImpl.getLoaderType().platform.isInitialized) {
                        ArmadaLog.instance.error(adConfig, StringFog.decrypt(""))
                    } else {
                        ArmadaLog.instance.error(
                            adConfig,
                            StringFog.decrypt("") + loadImpl.getLoaderType().platform.platformName + StringFog.decrypt("")
                        )
                    }
                }
                // Gives the listener an eCPM value before the failure, but only if an eCPM wait is
                // still open.
                notifyEcpmChanged()
                finishLoad(false)
                return
            }
            // For example a target of 3 with 1 cached gives 2 to request; 0 or less means the
            // cache is already full.
            val availableCount = getAdId() - materialQueue.size
            // A second start while a cycle is loading is ignored, so only one cycle runs at a
            // time.
            if (state != STATE_LOADING) {
                if (availableCount > 0) {
                    state = STATE_LOADING
                    waitingEcpm = true
                    currentCount = availableCount
                    filledCount = 0
                    remainingCount = availableCount
                    // Clears any timeout or fetch left from an earlier cycle before this one is
                    // set up.
                    handler.removeMessages(LoadHandler.MSG_TIMEOUT)
                    handler.removeMessages(LoadHandler.MSG_LOAD)
                    this@MaterialLoader.requestType = this.requestType
                    this@MaterialLoader.extraParams = extraParams
                    requestStartTime = System.currentTimeMillis()
                    fetchStartTime = SystemClock.elapsedRealtime()
                    CacheStateRecorder.recordStart(
                        adConfig.id,
                        loaderType2.typeName,
                        placementId ?: ""
                    )
                    // The request record is stored on LoadImpl, so later fills and failures are
                    // reported against it.
                    MetisRecord.createRequest(
                        loadImpl.getLoaderType().platform.version,
                        adConfig.id, loadImpl.getSSPId(), placementId,
                        loaderType2.typeName, availableCount
                    )
                        .also {
                            loadImpl.setRequestMsg(it)
                        }
                    Log.i(
                        StringFog.decrypt(""),
                        StringFog.decrypt("") + loadImpl.getLoaderType().typeName
                    )
                    // A refill request (RF) is marked as a backup request in the fetch.
                    handler.sendLoadMessage(
                        this.fetchImmediately,
                        MtrRqTp.RF == this@MaterialLoader.requestType
                    )
                } else {
                    // Nothing needs loading, so the cycle ends as a success and the listener
                    // learns the cache is full.
                    notifyEcpmChanged()
                    finishLoad(true)
                }
            }
        }
    }

    /**
     * Expired entries are dropped first so the count to load, worked out later in CheckTask,
     * leaves them out.
     */
    fun startLoad(
        context: Context,
        requestType: MtrRqTp,
        fetchImmediately: Boolean,
        extraParams: Map<String, Any>?,
    ) {
        removeExpired()
        pendingRequest = false
        // Runs on the shared impression executor rather than AsyncTask's default one.
        CheckTask(requestType, fetchImmediately, extraParams).executeOnExecutor(
            ImpressionExecutor.getExecutor()
        )
    }

    /**
     * A new wrapper around the host context on every read.
     */
    private val wrappedContext: Context
        get() = CtaContextWrapper(ArmadaManager.sHostContext)

    fun setPendingRequest(pendingRequest: Boolean) {
        this.pendingRequest = pendingRequest
    }

    fun isPendingRequest(): Boolean {
        return pendingRequest
    }

    /**
     * A policy failure is only logged, in debug mode; the head of the queue is returned either way
     * without being removed.
     */
    fun peekMaterial(): BaseMaterial? {
        removeExpired()
        if (!checkPolicy(false, false) && ArmadaManager.sDebugMode) {
            ArmadaLog.instance.error(adConfig, StringFog.decrypt(""))
        }
        return materialQueue.peek()
    }

    /**
     * Takes up to need materials that the filter accepts, returning an empty list when the policy
     * blocks reading.
     */
    fun pollMaterials(
        context: Context,
        need: Int,
        filter: RecentMaterialFilter,
    ): List<BaseMaterial> {
        var need = need
        val result: MutableList<BaseMaterial> = ArrayList()
        removeExpired()
        // fastFail on records the first denial even without placement matching.
        if (!checkPolicy(false, true)) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(adConfig, StringFog.decrypt(""))
            }
            return result
        }
        // For example need 5 with 3 cached becomes 3, so the loop below polls each current entry
        // once.
        if (need > materialQueue.size) {
            need = materialQueue.size
        }
        // Rejected entries go to the tail after the ones still to be polled, so no entry is looked
        // at twice in one call.
        for (i in 0 until need) {
            val goal: BaseMaterial? = materialQueue.poll()
            if (goal != null && filter.addIfNew(goal)) {
                result.add(goal)
            } else {
                // Put back materials the filter rejects.
                materialQueue.add(goal!!)
            }
        }
        // Taking at least one material starts a refill request (RF) when auto request is on and no
        // cycle is running.
        if (autoRequest && state != STATE_LOADING && result.isNotEmpty()) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(adConfig, getLogTag() + StringFog.decrypt(""))
            }
            startLoad(context, MtrRqTp.RF, false, null)
        }
        return result
    }

    /**
     * Tells the listener that another fetch is starting within the current cycle.
     */
    private fun notifyListenerStart() {
        handler.post { if (listener != null) listener!!.onRequestStart() }
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.error(adConfig, getLogTag() + StringFog.decrypt(""))
        }
    }

    /**
     * Ends a cycle: records its duration, cancels the timeout and moves to STATE_LOADED or
     * STATE_IDLE before posting the matching callback.
     */
    private fun finishLoad(success: Boolean) {
        CacheStateRecorder.recordFinish(
            adConfig.id,
            loaderType2.typeName,
            placementId ?: "",
            SystemClock.elapsedRealtime() - fetchStartTime
        )
        // Reset so that reports made after the cycle cannot reuse its start time.
        fetchStartTime = 0
        handler.removeMessages(LoadHandler.MSG_TIMEOUT)
        if (success) {
            state = STATE_LOADED
            handler.post { if (listener != null) listener!!.onLoadSuccess() }
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.warn(adConfig, getLogTag() + StringFog.decrypt(""))
            }
        } else {
            state = STATE_IDLE
            handler.post { if (listener != null) listener!!.onLoadFailure() }
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(adConfig, getLogTag() + StringFog.decrypt(""))
            }
        }
    }

    /**
     * Wraps a single result in a list so both callback forms go through one path.
     */
    override fun onLoadSucceed(data: MaterialImpl) {
        val result = ArrayList<MaterialImpl>()
        result.add(data)
        onLoadSucceed(result)
    }

    /**
     * Queues each result, reports the fill, and either posts another fetch or ends the cycle once
     * the missing count is covered.
     */
    override fun onLoadSucceed(result: List<MaterialImpl?>) {
        val log = MaterialTracker.Companion.getMaterialTracker(adConfig.id)
        if (log != null) {
            log.fillTime = System.currentTimeMillis()
            if (log.timeout && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                ArmadaManager.sDataCollect?.recordData(log.dataPath, log.toDataMap())
            }
        }
        // Results arriving outside a cycle, for example after a timeout, are destroyed and
        // reported instead of cached.
        if (state != STATE_LOADING) {
            for (item in result) {
                item!!.destroy()
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            }
            return
        }
        // For example a target of 2 and a fill of 1 leaves 1, so another fetch is posted below.
        remainingCount -= result.size
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.info(adConfig, getLogTag() + StringFog.decrypt("") + result.size)
        }
        // The base addMaterial returns true for every entry; subclasses may refuse some, and then
        // no start callback is sent.
        var addedSuccessfully = false
        for (item in result) {
            if (addMaterial(item!!)) {
                addedSuccessfully = true
            }
        }
        // Must come before reportSspFill, which clears requestStartTime that reportCacheFill
        // needs; addMaterial above also reads it.
        reportCacheFill(true, 0)
        reportSspFill(result.size)
        val params = buildBaseParams()
        params[StringFog.decrypt("")] = result.size
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        filledCount += result.size
        // A fill clears the no-fill history for this placement, which resets the count used by
        // hasReachedFailLimit.
        ArmadaManager.sPolicyControl?.removeEvents(
            PolicyEvent.NoFill,
            adConfig.id,
            loaderType2.typeName,
            getPlacementOrAdIdOrNorFill()
        )
        ArmadaManager.sPolicyControl?.recordEvent(
            PolicyEvent.Fill,
            loaderType2.platform.platformName, loaderType2.typeName, adConfig.id, getPlacementOrAdIdOrNorFill()
        )
        // Keep loading until the target count is filled.
        if (remainingCount > 0) {
            if (addedSuccessfully) {
                notifyListenerStart()
            }
            // Follow-up fetches are never immediate and keep the refill flag of the cycle.
            handler.sendLoadMessage(
                false,
                MtrRqTp.RF == requestType
            )
        } else {
            // The target is covered, so the cycle is recorded with the exhausted code and ends as
            // a success.
            recordEventFailure(ERROR_EXHAUSTED, currentCount, filledCount, StringFog.decrypt(""))
            finishLoad(true)
        }
    }

    /**
     * Skipped when requestStartTime is 0 or less, which stops a second report for the same request
     * once the start time has been cleared.
     */
    private fun reportCacheFill(immediately: Boolean, count: Int) {
        if (requestStartTime <= 0) return
        val params = HashMap<String, Any?>()
        params[StringFog.decrypt("")] = adConfig.id
        params[StringFog.decrypt("")] = loaderType2.typeName
        if (placementId != null) {
            params[StringFog.decrypt("")] = placementId
        }
        params[StringFog.decrypt("")] =
            ArmadaManager.getInstance().getArmadaConfigVersionTimestamp(adConfig.id)
        params[StringFog.decrypt("")] = immediately
        params[StringFog.decrypt("")] = count
        // Latency in milliseconds since the request started, from the wall clock.
        params[StringFog.decrypt("")] = System.currentTimeMillis() - requestStartTime
        val hostContext = ArmadaManager.sHostContext
        if (hostContext != null) {
            params[StringFog.decrypt("")] = DeviceUtil.isScreenOn(hostContext)
            params[StringFog.decrypt("")] =
                DeviceUtil.isKeyguardLocked(hostContext)
        }
        params[StringFog.decrypt("")] = requestType.typeName
        // Caller-supplied parameters from startLoad are merged last, so they can override keys set
        // above.
        extraParams?.let { params.putAll(it) }
        ArmadaManager.getInstance().recordCacheCount(params)
        // Internal configs report through the internal channel, others through the normal one.
        if (adConfig.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), params)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        }
    }

    /**
     * Always updates the request record; the detailed report is sent only when optional usage is
     * enabled.
     */
    private fun recordEventFailure(error: Int, isolatedLoss: Int, filledCount: Int, reason: String?) {
        MetisRecord.onAdFilled(loadImpl.getRequestMsg(), filledCount, error, reason)
        if (ArmadaManager.sUtility?.optionalUsageEnabled() != true) {
            return
        }
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adConfig.id
        params[StringFog.decrypt("")] = getPlacementOrAdIdOrNorFill()
        // Elapsed time since the cycle started; after finishLoad has reset fetchStartTime to 0 it
        // is the full elapsed realtime.
        params[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - fetchStartTime
        params[StringFog.decrypt("")] = isolatedLoss
        params[StringFog.decrypt("")] = filledCount
        params[StringFog.decrypt("")] = error
        val policyLimiter = ArmadaManager.sPolicyControl
        if (policyLimiter != null) {
            // Fill events for this placement over the last 30 minutes (1,800,000 ms).
            val count = policyLimiter.countMatchingEvents(
                PolicyEvent.Fill,
                adConfig.id,
                loaderType2.typeName,
                placementId ?: "", 30 * 60 * 1000L
            )
            val settings = ArmadaManager.sSettings
            // 0 when there is no placement id or no settings, which the report then shows as -1.
            val lastTime = if (placementId == null || settings == null) 0L else settings.getLastRequestTime(
                placementId
            )
            params[StringFog.decrypt("")] = count
            if (lastTime > 0) {
                params[StringFog.decrypt("")] = TimeUtil.currentTime() - lastTime
            } else {
                params[StringFog.decrypt("")] = -1
            }
            params[StringFog.decrypt("")] = loaderType2.typeName
        }
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
    }

    /**
     * Exceptions become the generic exception code with the class name and message as text.
     */
    override fun onLoadFailed(e: Throwable) {
        onLoadFailed(ERROR_EXCEPTION, e.javaClass.simpleName + " " + e.message)
    }

    override fun onLoadFailed(errCode: Int) {
        onLoadFailed(errCode, null)
    }

    /**
     * Records a NoFill event, then ends the cycle: a success if usable materials are still cached,
     * otherwise a failure.
     */
    override fun onLoadFailed(errCode: Int, errMsg: String?) {
        val log = MaterialTracker.Companion.getMaterialTracker(adConfig.id)
        if (log != null) {
            log.errorTime = System.currentTimeMillis()
            log.errorReason = StringFog.decrypt("")
            if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                ArmadaManager.sDataCollect?.recordData(log.dataPath, log.toDataMap())
            }
        }
        // Must run before requestStartTime is cleared, or the report would return early.
        reportCacheFill(false, errCode)
        requestStartTime = 0
        val placementId = getPlacementOrAdIdOrNorFill()
        ArmadaManager.sPolicyControl?.recordEvent(
            PolicyEvent.NoFill,
            loaderType2.platform.platformName, loaderType2.typeName, adConfig.id, placementId
        )
        // Failures outside a cycle are only reported; the state is left unchanged.
        if (state != STATE_LOADING) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            return
        }
        if (ArmadaManager.sDebugMode) {
            if (TextUtils.isEmpty(errMsg)) {
                ArmadaLog.instance.info(
                    adConfig,
                    getLogTag() + StringFog.decrypt("") + errCode
                )
            } else {
                ArmadaLog.instance.info(
                    adConfig,
                    getLogTag() + StringFog.decrypt("") + errCode + StringFog.decrypt("") + errMsg
                )
            }
        }
        val params = buildBaseParams()
        params[StringFog.decrypt("")] = errCode
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        // If cached materials remain, report success to the listener.
        if (cachedCount > 0) {
            // Cached materials remain usable, so the listener sees success and the failure record
            // keeps the count filled so far.
            recordEventFailure(errCode, currentCount, filledCount, errMsg)
            finishLoad(true)
        } else {
            recordEventFailure(errCode, currentCount, 0, errMsg)
            finishLoad(false)
        }
    }

    override fun onLoadFailed(errMsg: String?) {
        onLoadFailed(ERROR_EXCEPTION, errMsg)
    }

    /**
     * Sends an error code for this loader under the event name given, on the internal or normal
     * channel as set by the config.
     */
    override fun recordErrorCode(event: String, errCode: Int) {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adConfig.id
        params[StringFog.decrypt("")] = adLoadIndex
        params[StringFog.decrypt("")] = loaderType2.typeName
        params[StringFog.decrypt("")] = getPlacementOrAdIdOrNorFill()
        params[StringFog.decrypt("")] = errCode
        if (adConfig.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(event, params)
        } else {
            ArmadaManager.sDataCollect?.recordData(event, params)
        }
    }

    /**
     * Wraps a result, stamps it with request time, placement, type, request type and parameters,
     * records it with the collector and appends it to the queue.
     */
    open fun addMaterial(`object`: MaterialImpl): Boolean {
        val entry: BaseMaterial = buildMaterialEntry(`object`)
        entry.requestTime = TimeUtil.currentTime()
        entry.placementId = placementId
        entry.loaderType = loaderType2
        entry.sspExtra = placementTag
        entry.requestType = requestType
        entry.extraParams = extraParams
        val requestMsg = loadImpl.getRequestMsg()
        if (requestMsg != null) {
            entry.updateRequestState(requestMsg)
        }
        // A search id on the result replaces the entry's unique key, so the collector record is
        // keyed by it.
        val searchId = `object`.searchId
        if (searchId != null) {
            entry.uniqueKey = searchId
        }
        val collector =
            ArmadaManager.getInstance()
                .corpseCollector
        collector?.addRecord(
            adConfig.id,
            this.getPlacementOrAdIdOrNorFill(),
            entry.uniqueKey,
            requestStartTime,
            entry.requestTime
        )
        materialQueue.add(entry)
        return true
    }

    /**
     * Returns the cached token, creating a new signed token when none exists or when a new one is
     * asked for.
     */
    private fun getSearchId(updateIfInvalid: Boolean): String? {
        if (cachedSearchId == null || updateIfInvalid) {
            cachedSearchId = DeviceUtil.createSignedToken(adConfig.id)
        }
        return cachedSearchId
    }

    /**
     * Request report, type 1; it creates a new search id for this fetch.
     */
    private fun reportSspRequest(adn: Int) {
        val info = SSPInfo(
            1, adConfig.id, sspId, getSearchId(true) ?: "",
            placementId, placementTag, null
        )
        // Carries the number of materials asked for in this fetch.
        info.adn = adn
        info.addInBuffer()
    }

    /**
     * Fill report, type 2, sent with the search id of the request it answers.
     */
    private fun reportSspFill(adIndex: Int) {
        val info = SSPInfo(
            2, adConfig.id, sspId, getSearchId(false) ?: "",
            placementId, placementTag, null
        )
        info.adn = adIndex
        // Response time is measured once; clearing requestStartTime stops later fills or
        // reportCacheFill from measuring it again.
        if (requestStartTime > 0) {
            info.responseTime = TimeUtil.currentTime() - requestStartTime
            requestStartTime = 0
        }
        info.addInBuffer()
    }

    /**
     * Returns the network condition text when Wi-Fi is not preferred, otherwise the LoadImpl's own
     * unmet condition.
     */
    val notMetCondition: String?
        get() = if (!DeviceUtil.isWifiPreferred(ArmadaManager.sHostContext)) {
            StringFog.decrypt("")
        } else loadImpl.notMetCondition()

    /**
     * Returns false on the first failed rule: platform policy, then daily impression cap,
     * impression interval, daily click cap, click interval; with no policy control everything is
     * allowed.
     */
    private fun checkPolicy(matchPlacement: Boolean, fastFail: Boolean): Boolean {
        val logData = HashMap<String, Any>()
        logData[StringFog.decrypt("")] = loaderType2.typeName
        logData[StringFog.decrypt("")] = loaderType2.platform.platformName
        logData[StringFog.decrypt("")] = placementId ?: ""

        // All rules below need the policy control; when it is absent the run block after the let
        // returns true.
        ArmadaManager.sPolicyControl?.let { limiter ->

            logData[StringFog.decrypt("")] = true
            logData[StringFog.decrypt("")] = impressionCap
            logData[StringFog.decrypt("")] = impressionWindow
            logData[StringFog.decrypt("")] = clickCap
            logData[StringFog.decrypt("")] = clickWindow

            val type = loaderType2
            val placementId: String = this@MaterialLoader.placementId ?: ""
            val currentTime = System.currentTimeMillis()

            // The placement-matching check records each denial itself; the other mode records only
            // the first denial and only when fastFail is set.
            if (matchPlacement) {
                val interval = limiter.checkPolicyWithLogs(
                    loaderType2.platform.platformName,
                    adConfig.id,
                    type.typeName,
                    placementId,
                    logData
                )
                if (!interval) {
                    logData[StringFog.decrypt("")] = false
                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    return false
                }
            } else {
                if (!limiter.checkPolicy(
                        loaderType2.platform.platformName,
                        adConfig.id,
                        type.typeName,
                        placementId,
                        logData
                    )
                ) {
                    if (fastFail) {
                        logData[StringFog.decrypt("")] = false
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    }
                    return false
                }
            }

            // Daily cap, for example cap 5 and 5 impressions in the last day blocks, while 4
            // allows.
            if (impressionCap > 0) {
                val count = limiter.countMatchingEvents(
                    PolicyEvent.Impression,
                    adConfig.id,
                    type.typeName,
                    placementId,
                    TimeUnit.DAYS.toMillis(1)
                )
                if (matchPlacement && ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.warn(
                        adConfig,
                        StringFog.decrypt("") + placementId + StringFog.decrypt("") + count + "" + impressionCap
                    )
                }
                logData[StringFog.decrypt("")] = count
                if (count >= impressionCap) {
                    if (matchPlacement) {
                        logData[StringFog.decrypt("")] = false
                        logData[StringFog.decrypt("")] =
                            StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    }
                    return false
                }
            }
            // Minimum gap in seconds, for example a 60-second window and a last impression 20,000
            // ms ago blocks, since 20,000 is under 60,000.
            if (impressionWindow > 0) {
                val lastImpressionTime: Long = limiter.lastEventTime(
                    PolicyEvent.Impression,
                    adConfig.id,
                    type.typeName,
                    placementId
                )
                val interval: Long = currentTime - lastImpressionTime
                if (matchPlacement && ArmadaManager.sDebugMode && lastImpressionTime > 0) {
                    ArmadaLog.instance.warn(
                        adConfig,
                        StringFog.decrypt("") + placementId + StringFog.decrypt("") + " " + interval + "" + impressionWindow * 1000L
                    )
                }
                logData[StringFog.decrypt("")] = interval
                // A last time below 1, or one later than the current clock, skips the interval
                // block.
                if (lastImpressionTime >= 1 && currentTime >= lastImpressionTime && interval < impressionWindow * 1000L) {
                    if (matchPlacement) {
                        logData[StringFog.decrypt("")] = false
                        logData[StringFog.decrypt("")] =
                            StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    }
                    return false
                }
            }
            // Same daily-count rule as impressions, applied to clicks.
            if (clickCap > 0) {
                val count = limiter.countMatchingEvents(
                    PolicyEvent.Click,
                    adConfig.id,
                    type.typeName,
                    placementId,
                    TimeUnit.DAYS.toMillis(1)
                )
                if (matchPlacement && ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.warn(
                        adConfig,
                        StringFog.decrypt("") + placementId + StringFog.decrypt("") + count + "" + clickCap
                    )
                }
                logData[StringFog.decrypt("")] = count
                if (count >= clickCap) {
                    if (matchPlacement) {
                        logData[StringFog.decrypt("")] = false
                        logData[StringFog.decrypt("")] =
                            StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    }
                    return false
                }
            }
            // Same minimum-gap rule as impressions, applied to clicks.
            if (clickWindow > 0) {
                val lastClickTime: Long = limiter.lastEventTime(
                    PolicyEvent.Click,
                    adConfig.id,
                    type.typeName,
                    placementId
                )
                val interval: Long = currentTime - lastClickTime
                if (matchPlacement && ArmadaManager.sDebugMode && lastClickTime > 0) {
                    ArmadaLog.instance.warn(
                        adConfig,
                        StringFog.decrypt("") + placementId + StringFog.decrypt("") + " " + interval + "" + clickWindow * 1000L
                    )
                }
                logData[StringFog.decrypt("")] = interval
                if (lastClickTime >= 1 && currentTime >= lastClickTime && interval < clickWindow * 1000L) {
                    if (matchPlacement) {
                        logData[StringFog.decrypt("")] = false
                        logData[StringFog.decrypt("")] =
                            StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                    }
                    return false
                }
            }
        }
            ?: run {
                // Without policy control the result is true, and a matching check records that no
                // policy applied.
                if (matchPlacement) {
                    logData[StringFog.decrypt("")] = true
                    logData[StringFog.decrypt("")] = false
                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
                }
                return true
            }
        // Reached only when every enabled rule passed.
        if (matchPlacement) {
            logData[StringFog.decrypt("")] = true
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logData)
        }
        return true
    }

    /**
     * When off, pollMaterials does not start a refill after taking materials.
     */
    fun setAutoRequest(auto: Boolean) {
        autoRequest = auto
    }

    // Whether this loader refills itself (RF requests) once its cache is read.
    fun setRbParticipator(participator: Boolean) {
        autoRequest = participator
    }

    /**
     * Minutes to milliseconds, for example 3 becomes 180,000.
     */
    fun setTimeoutMinutes(minute: Int) {
        timeOut = minute * 60L * 1000L
    }

    fun getTimeoutMillis(): Long = timeOut

    /**
     * second is the minimum gap between impressions and count the daily cap; 0 turns either one
     * off.
     */
    fun setImpressionLimits(second: Int, count: Int) {
        impressionWindow = second
        impressionCap = count
    }

    fun setClickLimits(second: Int, count: Int) {
        clickWindow = second
        clickCap = count
    }

    /**
     * For example 5 and 2 block loading once 5 no-fill events fall inside the last 7,200,000 ms.
     */
    fun setFailureLimit(count: Int, hours: Int) {
        failureLimit = count
        failureWindowHours = hours
    }

    // Whether the policy caps or the no-fill limit keep this loader from requesting.
    fun isForbidden(): Boolean = hasReachedFailLimit() || !checkPolicy(false, false)

    /**
     * Counts NoFill events for this config, type and placement inside the window; returns false
     * when no policy control is set.
     */
    private fun hasReachedFailLimit(): Boolean {
        if (failureLimit <= 0 || failureWindowHours <= 0) {
            // Failure limits are disabled.
            return false
        }
        val limiter = ArmadaManager.sPolicyControl
        val limitCount = failureLimit
        val millis = TimeUnit.HOURS.toMillis(failureWindowHours.toLong())
        return limiter != null && limiter.countMatchingEvents(
            PolicyEvent.NoFill,
            adConfig.id,
            loaderType2.typeName,
            getPlacementOrAdIdOrNorFill(), millis
        ) >= limitCount
    }

    /**
     * Releases LoadImpl and every cached material, then empties the queue.
     */
    fun destroy() {
        loadImpl.destroy()
        for (entry in materialQueue) {
            entry.destroy()
        }
        materialQueue.clear()
    }

    /**
     * Restamps the sequence of cached materials and the index that cacheKey uses.
     */
    fun updateIndex(currentIndex: Int) {
        for (mat in materialQueue) {
            mat.sequence = currentIndex
        }
        adLoadIndex = currentIndex
    }

    /**
     * Controls only whether eCPM updates reach the listener; the value is stored either way.
     */
    fun setEcpmNotifyFlag(ecpmNotify: Boolean) {
        this.ecpmNotify = ecpmNotify
    }

    /**
     * Reports the last received eCPM, or the default one if none was received.
     */
    private fun notifyEcpmChanged() {
        if (lastEcpm <= 0) {
            onEcpmUpdated(defaultEcpm)
        } else {
            onEcpmUpdated(lastEcpm)
        }
    }

    /**
     * Only the first update after a cycle starts is taken; later ones are ignored until
     * waitingEcpm is set again.
     */
    override fun onEcpmUpdated(newEcpm: Double) {
        if (waitingEcpm) {
            lastEcpm = newEcpm
            waitingEcpm = false
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(adConfig, getLogTag() + StringFog.decrypt("") + newEcpm)
            }
            handler.post {
                if (ecpmNotify && listener != null) {
                    listener!!.onEcpmUpdated2()
                }
            }
        }
    }

    /**
     * Falls back to the default eCPM and closes the wait, so a failed query still resolves the
     * loader's value.
     */
    override fun onEcpmUpdateFailed() {
        if (waitingEcpm) {
            lastEcpm = defaultEcpm
            waitingEcpm = false
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(adConfig, getLogTag() + StringFog.decrypt(""))
            }
            handler.post {
                if (ecpmNotify && listener != null) {
                    listener!!.onEcpmUpdateFailed2()
                }
            }
        }
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    /**
     * Higher eCPM sorts first, for example 2.0 against 1.5 gives -1; equal values fall back to
     * ascending priority.
     */
    open fun comparePriority(o: MaterialLoader): Int {
        val bidding = ecpm - o.ecpm
        return if (bidding > 0) {
            -1
        } else if (bidding < 0) {
            1
        } else {
            priority - o.priority
        }
    }

    /**
     * Load states and the local error codes used in failure reports.
     */
    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_LOADED = 2

        /**
         * Negative codes are used when the loader ends a cycle itself: timeout, target reached, or
         * an exception or message from LoadImpl.
         */
        private const val ERROR_TIMEOUT = -2001
        private const val ERROR_EXHAUSTED = -2002
        private const val ERROR_EXCEPTION = -2003
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
