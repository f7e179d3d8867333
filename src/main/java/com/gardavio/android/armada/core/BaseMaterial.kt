/*
 * Tracks one loaded material from request to teardown: its expiry, exposure, clicks, close and
 * destroy, and reports each event to the data collector, the policy control, the corpse collector
 * and the impression store. The constructor registers this object as impl's listener, so impl
 * drives the lifecycle through onShown, onSSPShown, onClick and onClose. Most reports are guarded
 * by one-shot boolean flags, so a repeated callback does not send a report twice.
 * ImpressionObserver subscribes to ImpressionTracker and keeps an ImpressionStats record persisted
 * until shouldReportImpression accepts a state. setRequestTime should run before expiry checks,
 * and updateRequestState before exposure or click, because until then the materialRecord hooks do
 * nothing.
 */
package com.gardavio.android.armada.core

import android.os.Handler
import android.os.SystemClock
import android.view.View
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ListenerRegistry
import com.gardavio.android.armada.sdk.PageTracker
import com.gardavio.android.armada.sdk.impression.ImpressionReporter
import com.gardavio.android.armada.sdk.impression.ImpressionStats
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionTracker
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SSPInfoBuffer
import com.gardavio.android.armada.utility.TimeUtil
import com.gardavio.android.armada.utility.ViewVisibilityTracker
import com.gardavio.metis.quality.abroad.MetisMaterialRecord
import com.gardavio.metis.quality.model.AdRequestStateMessage
import java.util.Observable
import java.util.Observer

/**
 * Subclasses supply the concrete material. An expireTime of zero or less means "use impl's
 * default", which is resolved lazily in resolveExpireTime.
 */
abstract class BaseMaterial(
    var adSlot: AdConfig2,
    var impl: MaterialImpl,
    var expireTime: Long,
    var sequence: Int
) : IMaterial, IMaterialImplListener {

    override fun getMaterialType(): Int = impl.getMaterialType()

    /**
     * The slot id also serves as materialSpace in the corpse collector calls in markExposed and
     * destroy.
     */
    override fun getMaterialSpace(): Int = adSlot.id

    open fun getSspId(): Int = impl.sspId


    /**
     * Stays MtrRqTp.RT until setRequestType is called, and its typeName is sent with the
     * impression and click reports.
     */
    private var requestTypeValue: MtrRqTp = MtrRqTp.RT
    var requestSource: String = ""
    /**
     * While this is 0, isExpired and remainingValidTime treat the whole TimeUtil.now() value as
     * elapsed time.
     */
    private var requestTimeValue: Long = 0L
    /**
     * The generated setter gets another JVM name, so it does not clash with the explicit
     * setExtraParams(Map), which has the same signature.
     */
    @set:JvmName("extraParamsValue")
    var extraParams: Map<String, Any>? = null

    override fun getRequestType(): MtrRqTp = requestTypeValue

    override fun setRequestType(requestType: MtrRqTp) {
        requestTypeValue = requestType
    }

    override fun getRequestTime(): Long = requestTimeValue

    override fun setRequestTime(requestTime: Long) {
        requestTimeValue = requestTime
    }

    fun setExtraParams(extraParams: Map<String, Any>?) {
        this.extraParams = extraParams
    }

    /**
     * The comparison is strict. With requestTime 1000 and expiry 500, now = 1500 is not expired
     * (500 > 500 is false), but now = 1501 is.
     */
    override fun isExpired(): Boolean {
        val now = TimeUtil.now()
        return now - requestTime > resolveExpireTime()
    }

    /**
     * A non-positive expireTime is replaced with impl's default, and the result is written back to
     * the field. Later calls reuse that first default even if impl would return a different one
     * later.
     */
    private fun resolveExpireTime(): Long {
        if (expireTime <= 0L) {
            expireTime = defaultExpireTime
        }
        return expireTime
    }

    protected val defaultExpireTime: Long
        get() = impl.getDefaultExpireTime()

    /**
     * Prefers a positive impl.getValidTime() over the resolved expiry, then subtracts the elapsed
     * time and clamps the result at zero. Example: valid time 0, expiry 600, requestTime 100, now
     * 400 gives 600 - 300 = 300; at now 800 it gives -100, clamped to 0.
     */
    val remainingValidTime: Long
        get() {
            val implValidTime = impl.getValidTime()
            val baseExpire = if (implValidTime > 0L) implValidTime else resolveExpireTime()
            val elapsed = TimeUtil.now() - requestTime
            val remaining = baseExpire - elapsed
            return if (remaining < 0L) 0L else remaining
        }

    /**
     * Materials in the same slot differ here only by sequence, with a fixed separator between the
     * slot id and the sequence.
     */
    protected fun buildCacheKey(): String {
        return adSlot.id.toString() + StringFog.decrypt("") + sequence
    }

    /**
     * A non-SSP exposure: listeners are notified first, then markExposed(false) schedules the
     * delayed impression report.
     */
    override fun onShown() {
        ListenerRegistry.notifyShow(this)
        markExposed(false)
    }

    /**
     * An SSP exposure sets sspShown and reports "exposed" at once; materialRecord is told about
     * the SDK exposure only after markExposed has run.
     */
    override fun onSSPShown() {
        markExposed(true)
        materialRecord?.onSDKExpose()
    }

    /**
     * Can run more than once. The first timestamp, the corpse finish and the policy impression
     * event happen only on the first call, while tracker data, show-time bookkeeping and
     * PageTracker.beginRecord run on every call.
     */
    fun markExposed(isSspShown: Boolean) {
        materialRecord?.onExpose()
        // Keeps the first exposure time, so click intervals and report intervals are always
        // measured from the first exposure.
        if (impressionTime == 0L) {
            impressionTime = TimeUtil.now()
        }
        // The flag is set even when placementId is null and finishRecord is skipped. After that,
        // destroy no longer calls removeRecord.
        if (!corpseRegistered) {
            placementId?.let { pid ->
                ArmadaManager.getInstance().corpseCollector
                    ?.finishRecord(materialSpace, pid, uniqueKey)
            }
            corpseRegistered = true
        }
        // Tracker data is recorded only when a tracker exists for the slot, sUtility exists and
        // optional usage is enabled.
        val tracker = MaterialTracker.getMaterialTracker(adSlot.id)
        if (tracker != null) {
            tracker.impressionTime = impressionTime
            val utility = ArmadaManager.sUtility
            if (utility != null && utility.optionalUsageEnabled()) {
                val dataCollector = ArmadaManager.sDataCollect
                if (dataCollector != null) {
                    dataCollector.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
        }
        // Read before recordShow further down, so these hold the previous show times and the
        // report gets intervals since the last show.
        val lastShowTime = ImpressionTimeTracker.getInstance()
            .getLastShowTime(adSlot.id)
        val showTime = ImpressionTimeTracker.getInstance()
            .getShowTime(adSlot.id, materialType)
        // Computed now, not inside the delayed callback, so the report reflects the network state
        // at exposure time.
        val wifiPreferred = ArmadaManager.sHostContext?.let {
            DeviceUtil.isWifiPreferred(it)
        } ?: false
        if (isSspShown) {
            sspShown = true
            reportExposed()
        } else {
            SSPInfoBuffer.clear()
            // Page state is captured at exposure time. The report posted below would otherwise see
            // the page as it is two seconds later.
            val listenerLabel = PageTracker.getInstance().getListenerLabel()
            val topActivityName = PageTracker.getInstance().topActivityName
            val listenerStatus = PageTracker.getInstance().getListenerStatus()
            // The impression is reported two seconds after the material is shown.
            Handler().postDelayed({
                // Handler() binds to the calling thread's Looper, so a non-SSP exposure must run
                // on a Looper thread. Several posted callbacks send at most one report, because
                // reportImpressionData returns once impressionReported is set.
                reportImpressionData(
                    lastShowTime, showTime, wifiPreferred,
                    listenerLabel, listenerStatus, topActivityName
                )
            }, 2000L)
        }
        ImpressionTimeTracker.getInstance().recordShow(adSlot.id, materialType)
        PageTracker.getInstance().beginRecord(this)
        // The policy Impression event is attempted once per material. The flag is set even when
        // the loader or the policy control is missing, so it is never retried.
        if (!impressionRecorded) {
            val loader = loaderType
            if (loader != null) {
                val pid = placementId ?: ""
                val policy = ArmadaManager.sPolicyControl
                if (policy != null) {
                    policy.recordEvent(
                        PolicyEvent.Impression,
                        loader.getPlatform().getPlatformName(),
                        loader.getTypeName(),
                        adSlot.id,
                        pid
                    )
                }
            }
            impressionRecorded = true
        }
    }

    /**
     * Runs from the delayed post. If onSSPShown arrives within the two-second window, sspShown is
     * true by then and ed type 0 is sent instead of 1.
     */
    private fun reportImpressionData(
        lastShowTime: Long,
        showTime: Long,
        wifiPreferred: Boolean,
        listenerLabel: String,
        listenerStatus: Int,
        topActivityName: String
    ) {
        if (impressionReported) {
            return
        }
        if (sspShown) {
            sendEdType(0)
        } else {
            sendEdType(1)
        }
        // impl is notified only on the call that actually builds the report, because the early
        // return above guards it.
        impl.onRecordImpression()
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adSlot.id
        params[StringFog.decrypt("")] = sequence
        params[StringFog.decrypt("")] =
            ArmadaManager.getInstance().getArmadaConfigVersionTimestamp(adSlot.id)
        params[StringFog.decrypt("")] = materialType
        placementId?.let { params[StringFog.decrypt("")] = it }
        params[StringFog.decrypt("")] = preloadFlag
        params[StringFog.decrypt("")] = loadCount
        params[StringFog.decrypt("")] = retryCount
        params[StringFog.decrypt("")] = sspType
        params[StringFog.decrypt("")] = sspSubType
        params[StringFog.decrypt("")] = requestSource
        params[StringFog.decrypt("")] = ExceptionTrack.processId
        params[StringFog.decrypt("")] = ExceptionTrack.caughtExceptionCount
        params[StringFog.decrypt("")] = uniqueKey
        params[StringFog.decrypt("")] = impressionTime
        // The interval fields are added only when an earlier show exists; a value of 0 means there
        // was no earlier show.
        if (lastShowTime > 0L) {
            params[StringFog.decrypt("")] = impressionTime - lastShowTime
        }
        if (showTime > 0L) {
            params[StringFog.decrypt("")] = impressionTime - showTime
        }
        params[StringFog.decrypt("")] = wifiPreferred
        val fid = getFallbackId()
        if (fid != null) {
            params[StringFog.decrypt("")] = fid
        }
        params[StringFog.decrypt("")] = requestType.typeName
        // extraParams is merged after the fixed keys, so its entries can override them. The three
        // page fields written below, however, overwrite any matching extraParams keys.
        extraParams?.let { params.putAll(it) }
        params[StringFog.decrypt("")] = listenerLabel
        params[StringFog.decrypt("")] = listenerStatus
        params[StringFog.decrypt("")] = topActivityName
        // Internal slots go through recordInternalData; all other slots go through recordData.
        if (adSlot.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(
                StringFog.decrypt(""), params
            )
        } else {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), params
            )
        }
        // Set after recording even when sDataCollect is null, so a missing collector means the
        // report is dropped, not deferred.
        impressionReported = true
    }

    /**
     * A hook with an empty default; subclasses that handle element loading override it.
     */
    open fun onElementsLoaded(elements: List<MtrVElm>, success: Boolean) {}

    /**
     * All the report* methods follow the same shape: one record with base params, one with minimal
     * params, once per material. The flag is set even if the collector is null.
     */
    fun reportAvailable() {
        if (!availableReported) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildBaseParams()
            )
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildMinimalParams()
            )
            availableReported = true
        }
    }

    /**
     * Uses the same one-shot pattern with requestedReported, and is public so it can be called
     * from outside this class.
     */
    fun reportRequested() {
        if (!requestedReported) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildBaseParams()
            )
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildMinimalParams()
            )
            requestedReported = true
        }
    }

    /**
     * Called only from markExposed on the SSP path, so a material exposed only through onShown
     * never sends this report.
     */
    private fun reportExposed() {
        if (!exposedReported) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildBaseParams()
            )
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildMinimalParams()
            )
            exposedReported = true
        }
    }

    /**
     * Called only from the first-click block in onClick.
     */
    private fun reportReady() {
        if (!readyReported) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildBaseParams()
            )
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildMinimalParams()
            )
            readyReported = true
        }
    }

    /**
     * Called only from onClose, which itself runs once.
     */
    private fun reportClosed() {
        if (!closedReported) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildBaseParams()
            )
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), buildMinimalParams()
            )
            closedReported = true
        }
    }

    /**
     * Missing placement and loader values become empty strings, because the map holds only
     * non-null values.
     */
    private fun buildBaseParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adSlot.id
        params[StringFog.decrypt("")] = placementId ?: ""
        params[StringFog.decrypt("")] = loaderType?.getTypeName() ?: ""
        return params
    }

    /**
     * Carries only the slot id and is paired with buildBaseParams in every report* method.
     */
    private fun buildMinimalParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = adSlot.id
        return params
    }

    /**
     * materialRecord and the host click listener are notified on every click; everything inside
     * the block below runs only for the first click.
     */
    override fun onClick() {
        materialRecord?.onClicked()
        clickListener?.onMaterialClick()
        if (!clicked) {
            ListenerRegistry.notifyClick(this)
            // Marks the stored impression record as reported, stamped with the wall-clock click
            // time.
            impressionObserver?.let { observer ->
                observer.record.requestTime = System.currentTimeMillis()
                observer.record.reported = true
                ImpressionStore.getInstance().save(observer.record)
            }
            sendClickType(clickType)
            // Read before recordClick, so the intervals below measure from the previous click, not
            // from this one.
            val lastClickTime = ImpressionTimeTracker.getInstance()
                .getLastClickTime(adSlot.id)
            val clickTime = ImpressionTimeTracker.getInstance()
                .getClickTime(adSlot.id, materialType)
            ImpressionTimeTracker.getInstance().recordClick(adSlot.id, materialType)
            val params = HashMap<String, Any>()
            params[StringFog.decrypt("")] = adSlot.id
            params[StringFog.decrypt("")] = sequence
            params[StringFog.decrypt("")] =
                ArmadaManager.getInstance().getArmadaConfigVersionTimestamp(adSlot.id)
            params[StringFog.decrypt("")] = materialType
            placementId?.let { params[StringFog.decrypt("")] = it }
            params[StringFog.decrypt("")] = ExceptionTrack.processId
            params[StringFog.decrypt("")] = ExceptionTrack.caughtExceptionCount
            params[StringFog.decrypt("")] = uniqueKey
            params[StringFog.decrypt("")] = TimeUtil.now()
            // The interval is measured from the first exposure. The window limit is multiplied by
            // 1000, so a limit of 2 means 2000 ms, and a click 1500 ms after exposure records a
            // FastClick event. A material never exposed sends an interval of 0 and skips this
            // check.
            if (impressionTime > 0L) {
                val intervalMs = TimeUtil.now() - impressionTime
                params[StringFog.decrypt("")] = intervalMs
                val policy = ArmadaManager.sPolicyControl
                if (policy != null) {
                    val loader = loaderType
                    if (loader != null) {
                        if (intervalMs < policy.getWindowLimit(loader.getPlatform().getPlatformName()) * 1000L) {
                            val pid = placementId ?: ""
                            policy.recordEvent(
                                PolicyEvent.FastClick,
                                loader.getPlatform().getPlatformName(),
                                loader.getTypeName(),
                                adSlot.id,
                                pid
                            )
                            if (ArmadaManager.sDebugMode) {
                                ArmadaLog.error(
                                    adSlot,
                                    StringFog.decrypt("")
                                )
                            }
                        }
                    }
                }
            } else {
                params[StringFog.decrypt("")] = 0
            }
            // now is read again here, so it can differ slightly from the timestamp recorded above.
            val now = TimeUtil.now()
            if (lastClickTime > 0L) {
                params[StringFog.decrypt("")] = now - lastClickTime
            }
            if (clickTime > 0L) {
                params[StringFog.decrypt("")] = now - clickTime
            }
            ArmadaManager.sHostContext?.let {
                params[StringFog.decrypt("")] =
                    DeviceUtil.isWifiPreferred(it)
            }
            params[StringFog.decrypt("")] = requestType.typeName
            extraParams?.let { params.putAll(it) }
            if (adSlot.isInternal) {
                ArmadaManager.sDataCollect?.recordInternalData(
                    StringFog.decrypt(""), params
                )
            } else {
                ArmadaManager.sDataCollect?.recordData(
                    StringFog.decrypt(""), params
                )
            }
            ArmadaManager.sFBEventLogger?.recordFBEvent(
                StringFog.decrypt("")
            )
            // reportReady fires only here, tying it to the first click.
            reportReady()
            val loader = loaderType
            if (loader != null) {
                val pid = placementId ?: ""
                val policy = ArmadaManager.sPolicyControl
                if (policy != null) {
                    policy.recordEvent(
                        PolicyEvent.Click,
                        loader.getPlatform().getPlatformName(),
                        loader.getTypeName(),
                        adSlot.id,
                        pid
                    )
                }
            }
            // Set last: if anything above throws, clicked stays false and the next click runs the
            // whole block again.
            clicked = true
        }
    }

    /**
     * A one-shot close: the report, the registry listeners, the stored record marked loaded, and
     * finally the host close listener.
     */
    override fun onClose() {
        if (closed) {
            return
        }
        reportClosed()
        ListenerRegistry.notifyClose(this)
        impressionObserver?.let { observer ->
            observer.record.loaded = true
            ImpressionStore.getInstance().save(observer.record)
        }
        closeListener?.onMaterialClose()
        closed = true
    }

    /**
     * Builds an SSPInfo from the current identifiers, sets the ed type and sends it at once.
     */
    protected fun sendEdType(type: Int) {
        buildSspInfo(3).let {
            it.edType = type
            it.sendSSP()
        }
    }

    /**
     * Same as sendEdType, but sets clickType on an SSPInfo built with source 4.
     */
    protected fun sendClickType(type: Int) {
        buildSspInfo(4).let {
            it.clickType = type
            it.sendSSP()
        }
    }

    /**
     * Open so subclasses can change the info. ImpressionObserver also calls it, with source 3,
     * while being constructed.
     */
    protected open fun buildSspInfo(source: Int): SSPInfo {
        return SSPInfo(source, adSlot.id, getSspId(), uniqueKey, placementId, sspExtra, getExtraData())
    }

    /**
     * Accepts only 1 or 2; anything else throws. If it is never called, onClick sends clickType 0.
     */
    @Throws(Throwable::class)
    fun setClickType(type: Int) {
        if (type < 1 || type >= 3) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        clickType = type
    }

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        clickListener = listener
    }

    override fun setOnMaterialCloseListener(listener: OnMaterialCloseListener) {
        closeListener = listener
    }

    /**
     * Releases the listeners and impl, unregisters the impression observer and stops view
     * tracking. The corpse record is removed only if markExposed never ran, because an exposed
     * material's record was already finished there.
     */
    override fun destroy() {
        materialRecord?.onDestory()
        clickListener = null
        closeListener = null
        impl.destroy()
        impressionObserver?.let {
            ImpressionTracker.getInstance().deleteObserver(it)
            impressionObserver = null
        }
        viewTracker?.stopTracking()
        if (!corpseRegistered) {
            placementId?.let { pid ->
                ArmadaManager.getInstance().corpseCollector
                    ?.removeRecord(materialSpace, pid, uniqueKey)
            }
        }
    }

    /**
     * Replaces any current observer. The ImpressionObserver constructor already registers itself,
     * and java.util.Observable.addObserver ignores an observer that is already present, so the
     * call below adds no duplicate.
     */
    fun createImpressionObserver() {
        impressionObserver?.let { ImpressionTracker.getInstance().deleteObserver(it) }
        impressionObserver = ImpressionObserver(materialType)
        ImpressionTracker.getInstance().addObserver(impressionObserver!!)
    }

    /**
     * Applies the tracker's current state to the record and persists it; this does nothing when no
     * observer exists.
     */
    protected fun logImpressionState() {
        val observer = impressionObserver
        if (observer != null) {
            val state = ImpressionTracker.getInstance().getState()
            ImpressionStats.ImpressionUpdater.applyEvent(
                observer.record, state, getPriority()
            )
            ImpressionStore.getInstance().save(observer.record)
            if (ImpressionTracker.isDebug()) {
                val tag = ImpressionTracker.getTag()
                ArmadaLog.debug(
                    tag,
                    StringFog.decrypt("") + getPriority() + StringFog.decrypt("") + observer.record.toString()
                )
            }
        }
    }

    /**
     * Only the first view is tracked; later calls are ignored, even after destroy stops tracking.
     */
    fun attachView(view: View) {
        if (viewTracker == null) {
            val tracker = ViewVisibilityTracker.create(this)
            tracker.startTracking(view)
            viewTracker = tracker
        }
    }

    /**
     * Returns null by default; when a subclass returns a value, it is added to the impression
     * report.
     */
    open fun getFallbackId(): String? = null

    /**
     * The priority is passed to every ImpressionUpdater.applyEvent call.
     */
    open fun getPriority(): Int = 0

    /**
     * Generated from the slot id on first read and cached afterwards; the setter replaces the
     * cached value.
     */
    var uniqueKey: String
        get() {
            if (uniqueKeyValue == null) {
                uniqueKeyValue = DeviceUtil.createSignedToken(adSlot.id)
            }
            return uniqueKeyValue as String
        }
        /**
         * The renamed setter avoids a JVM clash with the explicit setUniqueKey(String).
         */
        @JvmName("uniqueKeyValue") set(key) {
            uniqueKeyValue = key
        }

    fun setUniqueKey(key: String) {
        uniqueKey = key
    }

    /**
     * The default true makes the first tracker update report and remove the impression.
     */
    protected open fun shouldReportImpression(state: ImpressionTracker.State): Boolean {
        return true
    }

    /**
     * Converts elapsed-realtime into wall-clock time: filledAdTime = requestAdTime + (elapsed now
     * - elapsed at request). Example: 1,000,000 + (8,000 - 5,000) = 1,003,000. Until this runs,
     * materialRecord is null and its hooks do nothing.
     */
    open fun updateRequestState(state: AdRequestStateMessage) {
        requestState = state
        val elapsed = SystemClock.elapsedRealtime()
        val requestTimeVal = state.requestAdTime
        val elapsedAfter = state.requestAdElapsedTime
        state.filledAdTime = requestTimeVal + (elapsed - elapsedAfter)
        materialRecord = MetisMaterialRecord(adSlot.id, state)
    }

    private var uniqueKeyValue: String? = null
    var materialRecord: MetisMaterialRecord? = null
    var requestState: AdRequestStateMessage? = null
    /**
     * The JVM names are renamed so the explicit getPlacementId and setPlacementId below do not
     * clash with the property accessors; the same holds for loaderType and sspExtra.
     */
    @get:JvmName("placementIdValue") @set:JvmName("placementIdValue")
    var placementId: String? = null
    @get:JvmName("loaderTypeValue") @set:JvmName("loaderTypeValue")
    var loaderType: IMaterialLoaderType? = null
    /**
     * loadCount, retryCount, sspType, sspSubType and preloadFlag are copied into the impression
     * report, and retryCount also seeds the ImpressionStats record.
     */
    var loadCount = 0
    var retryCount = 0
    var sspType = 0
    var sspSubType = 0
    var backup = false
    var loaderCount = 0
    var loaderIndex = 0
    var loaderNames: String? = null
    @get:JvmName("sspExtraValue") @set:JvmName("sspExtraValue")
    var sspExtra: String? = null
    private var extraData: String? = null
    /**
     * 0 means the material has not been exposed yet, which disables the click interval and the
     * fast-click check.
     */
    private var impressionTime: Long = 0L
    var preloadFlag: Boolean = false

    var impressionObserver: ImpressionObserver? = null

    private var clickListener: OnMaterialClickListener? = null
    private var closeListener: OnMaterialCloseListener? = null

    /**
     * Each flag guards one action so that it runs once per material instance, and none of them is
     * ever reset.
     */
    private var impressionReported = false
    private var corpseRegistered = false
    private var clicked = false
    private var closed = false
    private var impressionRecorded = false
    private var availableReported = false
    private var requestedReported = false
    private var exposedReported = false
    private var readyReported = false
    private var closedReported = false
    /**
     * Stays 0 until setClickType accepts 1 or 2.
     */
    private var clickType = 0
    private var sspShown = false
    private var viewTracker: ViewVisibilityTracker? = null

    companion object {
        @JvmField
        val STR_PREFIX: String = StringFog.decrypt("")
        @JvmField
        val STR_SUFFIX: String = StringFog.decrypt("")
    }

    fun getPlacementId(): String? = placementId

    fun setPlacementId(placementId: String?) {
        this.placementId = placementId
    }

    fun getLoaderType(): IMaterialLoaderType? = loaderType

    fun setLoaderType(loaderType: IMaterialLoaderType?) {
        this.loaderType = loaderType
    }

    fun getSspExtra(): String? = sspExtra

    fun setSspExtra(sspExtra: String?) {
        this.sspExtra = sspExtra
    }

    open fun getExtraData(): String? = extraData

    open fun setExtraData(extraData: String?) {
        this.extraData = extraData
    }

    /**
     * This block comes after all the property initializers, so every field here is set before impl
     * can call back. A subclass's own fields are not yet initialized at that point.
     */
    init {
        impl.setMaterialImplListener(this)
    }

    /**
     * An inner class, so it reads the outer retryCount, getPriority and buildSspInfo, and it
     * clears the outer impressionObserver once it reports.
     */
    inner class ImpressionObserver(
        materialType: Int
    ) : Observer {
        var record: ImpressionStats = ImpressionStats()

        /**
         * Takes a snapshot of the current tracker state, activity, stack depth and start time,
         * persists the record, then subscribes.
         */
        init {
            val state = ImpressionTracker.getInstance().getState()
            record.retryCount = retryCount
            ImpressionStats.ImpressionUpdater.applyEvent(
                record, state, getPriority()
            )
            ImpressionStats.ImpressionUpdater.applyInfo(
                record, buildSspInfo(3)
            )
            ImpressionStats.ImpressionUpdater.applyRequest(
                record,
                ImpressionTracker.getInstance().getActivityName(),
                ImpressionTracker.getInstance().getStackDepth(),
                ImpressionTracker.getInstance().getStartTime()
            )
            if (ImpressionTracker.isDebug()) {
                val tag = ImpressionTracker.getTag()
                ArmadaLog.debug(
                    tag,
                    StringFog.decrypt("") + state.toString()
                            + StringFog.decrypt("") + record.toString()
                )
            }
            ImpressionStore.getInstance().save(record)
            ImpressionTracker.getInstance().addObserver(this)
        }

        /**
         * Once the outer reference has been cleared, events are ignored. Otherwise each event
         * updates and saves the record; when shouldReportImpression accepts it, the record is
         * reported, removed from the store, and the observer is unregistered.
         */
        override fun update(o: Observable, arg: Any) {
            if (impressionObserver == null) {
                return
            }
            // This assumes the tracker always notifies with a State; any other argument type
            // throws a ClassCastException.
            val state = arg as ImpressionTracker.State
            ImpressionStats.ImpressionUpdater.applyEvent(
                record, state, getPriority()
            )
            if (ImpressionTracker.isDebug()) {
                val tag = ImpressionTracker.getTag()
                ArmadaLog.debug(
                    tag,
                    StringFog.decrypt("") + state.toString()
                            + StringFog.decrypt("") + record.toString()
                )
            }
            ImpressionStore.getInstance().save(record)
            if (!shouldReportImpression(state)) {
                return
            }
            if (ImpressionTracker.isDebug()) {
                val tag = ImpressionTracker.getTag()
                ArmadaLog.debug(
                    tag, StringFog.decrypt("") + record.toString()
                )
            }
            ImpressionReporter.reportImpression(record, true)
            ImpressionStore.getInstance().remove(record)
            impressionObserver?.let {
                ImpressionTracker.getInstance().deleteObserver(it)
                impressionObserver = null
            }
        }
    }
}
