/*
 * Keeps one process-wide registry of material sources, one map per kind (embedded, popup, strip,
 * incentive, notification), each keyed by space id, and routes load requests and fetches to them.
 * initialize stores the contexts, settings, collector and utility in companion fields and starts
 * ConfigLoadTask, which filters the platform list in the background. When that task finishes, it
 * gives every source created so far the loader types collected from the platforms and sets
 * sInitConfigReady; sources created after that get their types at creation. requestMaterial runs
 * network and memory checks before attaching a MaterialLoader to the source chosen by
 * findAdsSource, and each fetch method takes ready material and then asks CacheScheduler to
 * refill. initialize has to run first, because requests, fetches and switch queries read companion
 * fields that stay null until it does.
 */
package com.gardavio.android.armada.sdk

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.text.format.Formatter
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.sdk.cache.FunctionConfig
import com.gardavio.android.armada.sdk.cache.FunctionConfigManager2
import com.gardavio.android.armada.sdk.impression.ImpressionReporter
import com.gardavio.android.armada.sdk.impression.ImpressionStats
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionTracker
import com.gardavio.android.armada.sdk.policy.PolicyLimiter
import com.gardavio.android.armada.sdk.priority.PriorityConfigManager
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.sdk.switches.SwitchMemoryGuard
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.ArmadaMaterialSettings
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.TimeUtil
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class ArmadaManager private constructor() : IArmadaManager {

    /**
     * ConfigLoadTask removes entries from this list and adds some back, so every type getter
     * copies it before iterating.
     */
    private var mPlatforms: MutableList<IPlatform>? = null //初始化时配置的平台列表
    /**
     * Counts banner loads in flight. allowBannerAdLoad raises it, onBannerAdFailed and
     * onBannerAdCached lower it, and allowBannerAdLoad keeps it at or below LOADING_BANNER_COUNT.
     */
    private var mLoadingBannerCount = 0
    /**
     * Set only when the host context is an Application. While it is null, isPopupShowing returns
     * false and allowPopupMaterial returns true.
     */
    private var mPopupLifeCycleTracker: ActivityTracker? = null
    /**
     * Keyed by an id the caller picks. depositMaterial overwrites an existing id and
     * withDrawMaterial removes the entry, so each deposit can be withdrawn at most once.
     */
    private val mAdBank = ConcurrentHashMap<Long, IMaterial>()
    internal var corpseCollector: MaterialRecorder? = null // 回收材料
    /**
     * Holds one listener per space id; registering again for the same id replaces the earlier
     * listener.
     */
    private val mSwitchListeners = HashMap<Int, ISwitchListener>()
    /**
     * Only setInternalSpace fills this set, and only for space ids that already have a source.
     * switchIds reads it and updateSwitches scans the result.
     */
    private val mInternalSpaces = CopyOnWriteArraySet<Int>()
    /**
     * A HashSet, so adding the same listener twice keeps a single entry and one removal drops it.
     */
    private val mSwitchReferrerListeners = HashSet<ISwitchReferrerListener>()
    /**
     * Builds a new list on every read, so callers can iterate the result while mInternalSpaces
     * changes.
     */
    val switchIds: ArrayList<Int>
        get() {
            val result = ArrayList<Int>()
            result.addAll(mInternalSpaces)
            return result
        }

    /**
     * Collects the embedded, strip and special strip types of every platform. Null types are
     * skipped and duplicates collapse in the set. The result is empty when no platforms are set.
     */
    private fun getEmbeddedTypes(): Set<IMaterialLoaderType> {
        val types = HashSet<IMaterialLoaderType>()
        val platforms = mPlatforms?.let { ArrayList(it) } ?: ArrayList()
        for (platform in platforms) {
            platform.apply {
                embeddedType?.let {
                    types.add(it)
                }
                stripType?.let {
                    types.add(it)
                }
                specialStripType?.let {
                    types.add(it)
                }
            }
        }
        return types
    }

    /**
     * Same as getEmbeddedTypes but without the embedded type: only strip and special strip types
     * reach strip sources.
     */
    private fun getStripTypes(): Set<IMaterialLoaderType> {
        val types = HashSet<IMaterialLoaderType>()
        val platforms = mPlatforms?.let { ArrayList(it) } ?: ArrayList()
        for (platform in platforms) {
            platform.apply {
                stripType?.let {
                    types.add(it)
                }
                specialStripType?.let {
                    types.add(it)
                }
            }
        }
        return types
    }

    /**
     * Popup sources get the widest set: embedded, strip, special strip, popup and incentive types,
     * that is every type field read here except the notification type.
     */
    private fun getPopupTypes(): Set<IMaterialLoaderType> {
        val types = HashSet<IMaterialLoaderType>()
        val platforms = mPlatforms?.let { ArrayList(it) } ?: ArrayList()
        for (platform in platforms) {
            platform.apply {
                embeddedType?.let {
                    types.add(it)
                }
                stripType?.let {
                    types.add(it)
                }
                specialStripType?.let {
                    types.add(it)
                }
                popupType?.let {
                    types.add(it)
                }
                incentiveType?.let {
                    types.add(it)
                }
            }
        }
        return types
    }

    /**
     * Only the incentive type of each platform is collected.
     */
    private fun getIncentiveTypes(): Set<IMaterialLoaderType> {
        val types = HashSet<IMaterialLoaderType>()
        val platforms = mPlatforms?.let { ArrayList(it) } ?: ArrayList()
        for (platform in platforms) {
            platform.apply {
                incentiveType?.let {
                    types.add(it)
                }
            }
        }
        return types
    }

    /**
     * Only the notification type of each platform is collected.
     */
    private fun getNotificationTypes(): Set<IMaterialLoaderType> {
        val types = HashSet<IMaterialLoaderType>()
        val platforms = mPlatforms?.let { ArrayList(it) } ?: ArrayList()
        for (platform in platforms) {
            platform.apply {
                notificationType?.let {
                    types.add(it)
                }
            }
        }
        return types
    }

    /**
     * True only when the activity tracker exists and reports an activity in the foreground.
     */
    override fun isPopupShowing(): Boolean {
        return mPopupLifeCycleTracker?.run {
            hasForegroundActivity()
        } ?: false
    }

    /**
     * Returns the later of the two stored switch timestamps. A missing value counts as 0, so with
     * no settings the result is 0; for 100 and 250 it is 250.
     */
    override fun getSwitchConfigVersionTimestamp(): Long {
        val switchVersion = sSettings?.switchConfigVersionTimestamp ?: 0L
        val switchConfigVersion = sSettings?.switchConfigConfigTimestamp ?: 0L
        return Math.max(switchVersion, switchConfigVersion)
    }

    /**
     * Overload for callers without their own settings; it builds ArmadaMaterialSettings from the
     * plugin context.
     */
    fun initialize(
        hostContext: Context,
        pluginContext: Context,
        platforms: MutableList<IPlatform>,
        collector: IArmadaDataCollector,
        utility: IUtility
    ) {
        initialize(
            hostContext, pluginContext, platforms,
            ArmadaMaterialSettings(pluginContext), collector, utility
        )
    }

    /**
     * Sets up the shared state in a fixed order. Contexts and platforms come first because the
     * config task reads them, and sSettings comes before the helpers that read it. Background jobs
     * and trackers start last.
     */
    fun initialize(
        hostContext: Context,
        pluginContext: Context,
        platforms: MutableList<IPlatform>,
        settings: IMaterialSettings?,
        collector: IArmadaDataCollector,
        utility: IUtility
    ) {
        // Only the first call does anything. sInitialized becomes true only at the end of this
        // method.
        if (sInitialized) {
            return
        }
        sHostContext = hostContext
        sPluginContext = pluginContext
        mPlatforms = platforms
        // Low-memory callbacks and the popup activity tracker are registered only when the host
        // context is an Application.
        if (hostContext is Application) {
            hostContext.registerComponentCallbacks(ComponentCallbacksListener())
            trackInterstitialActivity(hostContext)
        }
        // When the utility supplies no config assist, the config is read through
        // AssetConfigReader.
        var assist = utility.configAssist
        if (null == assist) {
            assist = AssetConfigReader()
        }
        // The task starts before sSettings and the other companion fields below are assigned. Its
        // background read needs only sHostContext and mPlatforms, which are already set. AsyncTask
        // runs onPostExecute later on the main thread.
        ConfigLoadTask().execute(assist)
        // A null settings argument falls back to settings built from the plugin context, the same
        // as the shorter overload does.
        val materialSettings = settings ?: ArmadaMaterialSettings(pluginContext)
        sSettings = materialSettings
        sFunctionConfigUpdater = FunctionConfigManager2(materialSettings)
        sDataCollect = collector
        sUtility = utility
        sPolicyControl = PolicyLimiter(hostContext, materialSettings)
        // A main-looper handler; syncPriorityData posts its delayed start through it.
        sMainHandler = Handler(hostContext.mainLooper)
        // When the version changes, the stored current version moves to lastVersionCode. For
        // example, stored "10" with utility "11" gives last "10" and current "11". Equal values
        // leave both fields as they are.
        if (!TextUtils.equals(materialSettings.currentVersionCode, utility.versionCode)) {
            materialSettings.lastVersionCode = materialSettings.currentVersionCode
            materialSettings.currentVersionCode = utility.versionCode
        }
        // Must come after sSettings is assigned, because checkArmadaVersion reads and writes
        // through it.
        checkArmadaVersion()
        SwitchMemoryGuard.start()
        // Relies on sMainHandler being set just above; if it were null, the safe call would skip
        // posting the task.
        syncPriorityData()
        initVImpression(hostContext)
        initViolationDetection()
        initMaterialGrinder()
        // MaterialRecorder is created and flushed only when optional usage is enabled; otherwise
        // corpseCollector stays null.
        if (utility.optionalUsageEnabled()) {
            corpseCollector = MaterialRecorder(materialSettings, collector)
            corpseCollector!!.flush()
        }
        sInitialized = true
    }

    /**
     * Opens the impression store, starts the tracker, reports every stored ImpressionStats entry,
     * and then clears the store so the same entries are not reported on the next start. The cast
     * throws ClassCastException if the application context is not an Application.
     */
    private fun initVImpression(context: Context) {
        // 初始化数据库
        ImpressionStore.getInstance().open(context)
        // 开启上报任务
        val impressionTracker = ImpressionTracker.getInstance()
        impressionTracker.startTracking(context.applicationContext as Application)
        // 上报数据库中保存的曝光数据
        for (stats: ImpressionStats in ImpressionStore.getInstance().loadAll()) {
            ImpressionReporter.reportImpression(stats, false)
        }
        // 发送完成后清除数据库
        ImpressionStore.getInstance().clear()
    }

    /**
     * PageTracker is registered only when the host context is an Application; otherwise the
     * session checks in isShowable run on a tracker with no registration from here.
     */
    private fun initViolationDetection() {
        if (sHostContext is Application) {
            val pageTracker: PageTracker = PageTracker.getInstance()
            pageTracker.register((sHostContext as Application))
        }
    }

    /**
     * Like initViolationDetection, this registers ArmadaLifecycleTracker only for an Application
     * host.
     */
    private fun initMaterialGrinder() {
        if (sHostContext is Application) {
            val lifecycleTracker: ArmadaLifecycleTracker = ArmadaLifecycleTracker.getInstance()
            lifecycleTracker.register((sHostContext as Application))
        }
    }

    /**
     * Math.random() is in [0, 1), so the delay falls between 0 and SYNC_APP_PRIORITY_DELAY
     * milliseconds. A draw of 0.25 with 6000 gives a 1500 ms wait before the priority stats task
     * starts.
     */
    private fun syncPriorityData() {
        val delay = (Math.random() * SYNC_APP_PRIORITY_DELAY).toLong()
        sMainHandler?.postDelayed({
            mAppsPriorityHelper.startStatsTask()
        }, delay)
    }

    /**
     * The tracker is kept in mPopupLifeCycleTracker so isPopupShowing and allowPopupMaterial can
     * query it.
     */
    private fun trackInterstitialActivity(application: Application) {
        mPopupLifeCycleTracker = ActivityTracker()
        application.registerActivityLifecycleCallbacks(mPopupLifeCycleTracker)
    }

    /**
     * With no tracker, popups are allowed for every space id.
     */
    fun allowPopupMaterial(spaceId: Int): Boolean {
        return mPopupLifeCycleTracker?.run {
            isShowAllowed(spaceId)
        } ?: true
    }

    /**
     * A stored version below 544, or no settings read as 0, clears the stored armada config. The
     * version 620 is then written whenever settings exist.
     */
    private fun checkArmadaVersion() {
        if ((sSettings?.lastArmadaVersionCode ?: 0) < 544) {
            sSettings?.clearArmadaConfig()
        }
        sSettings?.setArmadaVersionCode(620)
    }

    /**
     * Delegates with no StrS, so the config keeps its default value.
     */
    override fun createEmbeddedSource(spaceId: Int, type: Int) {
        createEmbeddedSource(spaceId, type, null as StrS?)
    }

    /**
     * Creation is idempotent per space id: a second call with the same id does nothing, even with
     * a different type or StrS. If the platform config is not ready yet, the source gets its
     * loader types later from ConfigLoadTask.onPostExecute, which walks this map.
     */
    override fun createEmbeddedSource(spaceId: Int, type: Int, strS: StrS?) {
        if (!mEmbeddedSources.containsKey(spaceId)) {
            val config: AdConfig2 = AdConfig2(spaceId)
            strS?.let {
                config.strS = it
            }
            config.setSourceType(type)
            val source = AdLoader2(config)

            // 加载已初始化的类型
            if (sInitConfigReady) {
                val types = getEmbeddedTypes()
                source.initLoaderTypes(types)
            }
            // The source goes into the map before auto cache starts, so lookups by space id
            // already find it.
            mEmbeddedSources[spaceId] = source

            // 开启自动缓存
            source.applyAutoCacheConfig()
        }
    }

    override fun createPopupSource(spaceId: Int) {
        createPopupSource(spaceId, null)
    }

    /**
     * The StrS is set on the config after the loader is built from it, so the loader sees it only
     * through that shared config object.
     */
    override fun createPopupSource(spaceId: Int, strS: StrS?) {
        if (!mPopupSources.containsKey(spaceId)) {
            val config: AdConfig2 = AdConfig2(spaceId)
            val source = InterstitialAdLoader(config)
            strS?.let {
                config.strS = it
            }
            if (sInitConfigReady) {
                val types = getPopupTypes()
                source.initLoaderTypes(types)
            }
            mPopupSources[spaceId] = source

            // 开启自动缓存
            source.applyAutoCacheConfig()
        }
    }

    /**
     * Strip sources take no StrS. Otherwise they follow the same create-once rule and receive
     * strip types only.
     */
    override fun createStripSource(spaceId: Int) {
        if (!mStripSources.containsKey(spaceId)) {
            val config: AdConfig2 = AdConfig2(spaceId)
            val source = SingleItemLoader(config)
            if (sInitConfigReady) {
                val types = getStripTypes()
                source.initLoaderTypes(types)
            }
            mStripSources[spaceId] = source

            // 开启自动缓存
            source.applyAutoCacheConfig()
        }
    }

    /**
     * Incentive sources receive only incentive types and start auto cache like the other kinds.
     */
    override fun createIncentiveSource(spaceId: Int) {
        if (!mIncentiveSources.containsKey(spaceId)) {
            val config: AdConfig2 = AdConfig2(spaceId)
            val source = SingleAdLoader(config)
            if (sInitConfigReady) {
                val types = getIncentiveTypes()
                source.initLoaderTypes(types)
            }
            mIncentiveSources[spaceId] = source

            // 开启自动缓存
            source.applyAutoCacheConfig()
        }
    }

    /**
     * Unlike the other create methods, notification sources do not start auto cache here.
     */
    override fun createNotificationSource(spaceId: Int) {
        if (!mNotificationSources.containsKey(spaceId)) {
            val config: AdConfig2 = AdConfig2(spaceId)
            val source = NativeAdLoader(config)
            if (sInitConfigReady) {
                val types = getNotificationTypes()
                source.initLoaderTypes(types)
            }
            mNotificationSources[spaceId] = source
        }
    }

    /**
     * The flag is applied only when a source exists. For an unknown space id, neither the config
     * nor mInternalSpaces changes.
     */
    override fun setInternalSpace(spaceId: Int, isInternal: Boolean) {
        val source = findAdsSource(spaceId)
        source?.run {
            adConfig.setInternalSpace(isInternal)
            if (isInternal) {
                mInternalSpaces.add(spaceId)
            } else {
                mInternalSpaces.remove(spaceId)
            }
        }
    }

    /**
     * Answers from the set alone, so it reflects only setInternalSpace calls that found a source.
     */
    override fun isInternalSpace(spaceId: Int): Boolean {
        return mInternalSpaces.contains(spaceId)
    }

    /**
     * The choice placement reaches the config of the source found by findAdsSource; unknown space
     * ids are ignored.
     */
    override fun setChoicePlacement(spaceId: Int, plm: ChPlm) {
        val source = findAdsSource(spaceId)
        source?.run {
            adConfig.setChoicePlacement(plm)
        }
    }

    // 按类型优先级查找素材源
    fun findAdsSource(spaceId: Int): MaterialManager2? {
        // The lookup order is notification, incentive, popup, strip, embedded, so an id registered
        // in two maps resolves to the earlier one. For example, id 5 with both a popup and an
        // embedded source returns the popup source.
        return (mNotificationSources[spaceId] ?: mIncentiveSources[spaceId]
        ?: mPopupSources[spaceId] ?: mStripSources[spaceId] ?: mEmbeddedSources[spaceId])
    }

    /**
     * The typed lookups used by the fetch methods search a single map, unlike findAdsSource, which
     * searches all five.
     */
    private fun findEmbeddedSource(spaceId: Int): AdLoader2? {
        return mEmbeddedSources[spaceId]
    }

    private fun findPopupSource(spaceId: Int): InterstitialAdLoader? {
        return mPopupSources[spaceId]
    }

    private fun findStripSource(spaceId: Int): SingleItemLoader? {
        return mStripSources[spaceId]
    }

    private fun findIncentiveSource(spaceId: Int): SingleAdLoader? {
        return mIncentiveSources[spaceId]
    }

    private fun findNotificationSource(spaceId: Int): NativeAdLoader? {
        return mNotificationSources[spaceId]
    }

    /**
     * Timeout 0 goes through the three-argument overload, which uses request type RT and no client
     * parameters.
     */
    override fun requestMaterial(spaceId: Int, lcbk: LoadMaterialCallBack?) {
        requestMaterial(spaceId, lcbk, 0L)
    }

    /**
     * Keeps the caller's type and parameters but fixes the timeout at 0.
     */
    override fun requestMaterial(
        spaceId: Int,
        lcbk: LoadMaterialCallBack?,
        type: MtrRqTp,
        clientParamMap: Map<String, Any?>?
    ) {
        requestMaterial(spaceId, lcbk, 0L, type, clientParamMap)
    }

    /**
     * Runs its checks in order: record the attempt, reset the error code, build the loader, reject
     * AT and RF types, check the network, then check memory twice, and finally hand off to a
     * source. Each failure stores its own MtrErCd, so getMaterialErrorCode reports why the last
     * request for this space failed.
     */
    override fun requestMaterial(
        spaceId: Int,
        lcbk: LoadMaterialCallBack?, timeout: Long,
        type: MtrRqTp,
        clientParamMap: Map<String, Any?>?
    ) {
        // The attempt is recorded before any check, so rejected requests are counted too.
        val extraMap = HashMap<String, Any?>()
        extraMap[StringFog.decrypt("")] = spaceId
        sDataCollect?.recordData(StringFog.decrypt(""), extraMap)

        // Clears the previous error so the stored code describes only this request.
        ErrorCodeRegistry.clearEntry(spaceId)
        val request = MaterialLoader(spaceId)
        request.setCallback(lcbk)
        request.setRequestType(type)
        // Entries with null values are dropped; every other entry is copied into the loader's
        // extras.
        clientParamMap?.run {
            forEach { (key, value) -> if (value != null) request.getExtras()[key] = value }
        }
        // 不支持AT类型、RF类型的请求
        if (MtrRqTp.AT == type || MtrRqTp.RF == type) {
            // The exception reaches the caller directly and the callback never fires. The error
            // code was already cleared above.
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        // When the network check fails, the code becomes NT, the tracker records the time and
        // reason, and the loader reports failure without reaching any source.
        if (!DeviceUtil.isWifiPreferred(sHostContext)) {

            ErrorCodeRegistry.setErrorCode(spaceId, MtrErCd.NT)
            val materialTracker = MaterialTracker.getMaterialTracker(spaceId)
            materialTracker?.run {
                errorTime = System.currentTimeMillis()
                errorReason = StringFog.decrypt("")
                // Tracker data is sent only when a utility is present and optional usage is
                // enabled.
                if (sUtility != null && sUtility!!.optionalUsageEnabled()) {
                    sDataCollect?.recordData(dataPath, toDataMap())
                }
            }
            request.notifyFailure(false)
            return
        }
        // low memory
        if (SwitchMemoryGuard.isLowMemory()) {
            // Here the failure callback fires before the tracker fields are filled, the reverse of
            // the network branch.
            ErrorCodeRegistry.setErrorCode(spaceId, MtrErCd.MM)
            request.notifyFailure(false)

            val materialTracker = MaterialTracker.getMaterialTracker(spaceId)
            materialTracker?.run {
                errorTime = System.currentTimeMillis()
                errorReason = StringFog.decrypt("")
                if (sUtility != null && sUtility!!.optionalUsageEnabled()) {
                    sDataCollect?.recordData(dataPath, toDataMap())
                }
            }

            return
        }

        // Without a host context or the system service, the memory report and the low-memory check
        // below are skipped entirely.
        val activityManager = sHostContext?.getSystemService(
            StringFog.decrypt("")
        ) as ActivityManager?

        if (activityManager != null) {
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            // totalMem exists on MemoryInfo only from API 16, so the memory report is sent only
            // there; the lowMemory check below runs on every level.
            if (Build.VERSION.SDK_INT >= 16) {
                val ex = HashMap<String, Any>()
                ex[StringFog.decrypt("")] =
                    Formatter.formatFileSize(sHostContext, mi.availMem)
                ex[StringFog.decrypt("")] =
                    Formatter.formatFileSize(sHostContext, mi.totalMem)
                ex[StringFog.decrypt("")] = mi.lowMemory
                sDataCollect?.recordData(StringFog.decrypt(""), ex)
            }

            // A low-memory report from the system fails through lcbk.onFailed directly, not
            // through the loader, and no tracker record is made.
            if (mi.lowMemory) {
                ErrorCodeRegistry.setErrorCode(spaceId, MtrErCd.MM)
                lcbk?.onFailed()
                return
            }
        }

        // With no source for the id, the request fails with TU. If the source exists but
        // sHostContext is null, nothing is attached and no callback fires.
        val source = findAdsSource(spaceId)
        if (source != null) {
            sHostContext?.let {
                source.attachRequest(it, request, timeout)
            }
        } else {
            if (sDebugMode) {
                ArmadaLog.error(
                    AdConfig2(spaceId),
                    StringFog.decrypt("")
                )
            }
            // The flag is stored on the loader before notifyFailure, so the failure callback can
            // read it.
            request.putData(StringFog.decrypt(""), true)
            ErrorCodeRegistry.setErrorCode(spaceId, MtrErCd.TU)
            request.notifyFailure(false)
        }
    }

    /**
     * The plain overload defaults to request type RT with no client parameters.
     */
    override fun requestMaterial(
        spaceId: Int,
        lcbk: LoadMaterialCallBack?,
        timeout: Long
    ) {
        requestMaterial(spaceId, lcbk, timeout, MtrRqTp.RT, null)
    }

    /**
     * Delegates to the CacheHandler, which is created lazily at its first use; only spaceId is
     * passed on.
     */
    fun triggerAutoCache(context: Context, spaceId: Int) {
        mAutoCacheHandler.scheduleCache(spaceId)
    }

    /**
     * The access is recorded before the check, so misses are counted too. An unknown space id
     * returns false.
     */
    override fun hasCache(spaceId: Int): Boolean {
        CacheStateRecorder.recordAccess(spaceId)

        val source = findAdsSource(spaceId)
        return source?.run {
            hasPreloadingLoader()
        } ?: false
    }

    /**
     * Returns null when there is no host context, the network check fails, or no embedded source
     * exists. Otherwise it copies the loaded list into a new ArrayList and asks for a refill, even
     * when the list is empty.
     */
    override fun fetchEmbeddedMaterial(spaceId: Int): List<IEmbeddedMaterial>? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findEmbeddedSource(spaceId)
            source?.run {
                val nativeMaterial = loadAds(context)
                if (sDebugMode) {
                    ArmadaLog.info(adConfig, StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(context, spaceId)
                val result = ArrayList<IEmbeddedMaterial>()
                result.addAll(nativeMaterial)
                return result
            }
        }
        return null
    }

    /**
     * Same path as the one-argument version, except the load is narrowed by type.
     */
    override fun fetchEmbeddedMaterial(spaceId: Int, type: Int): List<IEmbeddedMaterial>? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findEmbeddedSource(spaceId)
            source?.run {
                val nativeMaterial = loadAds(context, type)
                if (sDebugMode) {
                    ArmadaLog.info(AdConfig2(spaceId), StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(context, spaceId)
                val result = ArrayList<IEmbeddedMaterial>()
                result.addAll(nativeMaterial)
                return result
            }
        }
        return null
    }

    /**
     * The material may be null, and the refill is requested either way. A null result is also what
     * the no-context, network and no-source cases return.
     */
    override fun fetchPopupMaterial(spaceId: Int): IPopupMaterial? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findPopupSource(spaceId)
            source?.run {
                val material: PopupMaterial? = scheduleShow(it)
                if (sDebugMode) {
                    ArmadaLog.info(AdConfig2(spaceId), StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(it, spaceId)
                return material
            }
        }
        return null
    }

    /**
     * The strip version of the popup fetch: it uses the strip map only and refills after each
     * attempt.
     */
    override fun fetchStripMaterial(spaceId: Int): IStripMaterial? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findStripSource(spaceId)
            source?.run {
                val material: StripMaterial2? = scheduleShow(it)
                if (sDebugMode) {
                    ArmadaLog.info(AdConfig2(spaceId), StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(it, spaceId)
                return material
            }
        }
        return null
    }

    /**
     * The notification version of the popup fetch: it uses the notification map only and refills
     * after each attempt.
     */
    override fun fetchNotificationMaterial(spaceId: Int): INotificationMaterial? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findNotificationSource(spaceId)
            source?.run {
                val material: NotificationMaterial? = scheduleShow(it)
                if (sDebugMode) {
                    ArmadaLog.info(AdConfig2(spaceId), StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(it, spaceId)
                return material
            }
        }
        return null
    }

    /**
     * The incentive version of the popup fetch: it uses the incentive map only and refills after
     * each attempt.
     */
    override fun fetchIncentiveMaterial(spaceId: Int): IIncentiveMaterial? {
        val context = sHostContext
        context?.let {
            if (!DeviceUtil.isWifiPreferred(it)) {
                return null
            }
            val source = findIncentiveSource(spaceId)
            source?.run {
                val material: IncentiveMaterial? = scheduleShow(it)
                if (sDebugMode) {
                    ArmadaLog.info(AdConfig2(spaceId), StringFog.decrypt(""))
                }
                // 消费掉素材后，补充广告
                CacheScheduler.getInstance().autoCache(it, spaceId)
                return material
            }
        }
        return null
    }

    override fun depositMaterial(id: Long, material: IMaterial) {
        mAdBank[id] = material
    }

    override fun withDrawMaterial(id: Long): IMaterial? {
        return mAdBank.remove(id)
    }

    /**
     * Releases the loaders of the source found by findAdsSource; unknown space ids are ignored.
     */
    override fun finishRequest(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.run {
            releaseLoaders()
        }
    }

    override fun startAutoCache(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.run {
            pauseLoading()
        }
    }

    override fun stopAutoCache(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.run {
            resumeLoading()
        }
    }

    /**
     * The elvis covers both a missing updater and a null result from refreshConfig, so this never
     * returns null despite its nullable type.
     */
    override fun updateFunctionConfig(spaceId: Int): IFunctionConfig? {
        return sFunctionConfigUpdater?.refreshConfig(spaceId) ?: FunctionConfig()
    }

    /**
     * Same fallback as updateFunctionConfig, reading the stored config through loadConfig instead
     * of refreshing it.
     */
    override fun getCurrentFunctionConfig(spaceId: Int): IFunctionConfig? {
        return sFunctionConfigUpdater?.loadConfig(spaceId) ?: FunctionConfig()
    }

    /**
     * Throws IllegalStateException for a space id with no source. Null entries are removed before
     * the views reach the callback hub.
     */
    override fun setClickableView(spaceId: Int, views: List<MtrVElm?>, strictModel: Boolean) {
        val source = findAdsSource(spaceId) ?: throw IllegalStateException(StringFog.decrypt(""))
        source.callbackHub
            .setOverrideGroup(views.filterNotNull(), strictModel)
    }

    /**
     * Compares adType with each platform's embedded type name. Every matching platform sets a
     * group for its own type, and each match throws if the space has no source. With no match or
     * no platforms, nothing happens.
     */
    override fun setClickableView(
        spaceId: Int,
        adType: String,
        views: List<MtrVElm?>,
        strictModel: Boolean
    ) {
        mPlatforms?.let { platforms ->
            val list = ArrayList(platforms)
            for (platform in list) {
                platform.embeddedType?.run {
                    if (typeName == adType) {
                        val source = findAdsSource(spaceId)
                            ?: throw IllegalStateException(StringFog.decrypt(""))
                        source.callbackHub
                            .setGroupForType(this, views.filterNotNull(), strictModel)
                    }
                }
            }
        }
    }

    /**
     * The token comes from DeviceUtil.createSignedToken for the space id.
     */
    override fun getSearchId(spaceId: Int): String? {
        return DeviceUtil.createSignedToken(spaceId)
    }

    /**
     * The four SSP send methods differ only in the leading code passed to SSPInfo: 1 here, then 2,
     * 3 and 4 for fill, Ed and click.
     */
    override fun sendSSPRequest(
        unitId: Int,
        sspId: Int,
        sspUnit: String,
        extras: String?
    ) {
        SSPInfo(1, sspId, unitId, sspUnit, extras, null, null).sendSSP()
    }

    override fun sendSSPFill(
        unitId: Int,
        sspId: Int,
        sspUnit: String,
        extras: String?
    ) {
        SSPInfo(2, sspId, unitId, sspUnit, extras, null, null).sendSSP()
    }

    override fun sendSSPEd(unitId: Int, sspId: Int, sspUnit: String, extras: String) {
        SSPInfo(3, sspId, unitId, sspUnit, extras, null, null).sendSSP()
    }

    override fun sendSSPClick(unitId: Int, sspId: Int, sspUnit: String, extras: String) {
        SSPInfo(4, sspId, unitId, sspUnit, extras, null, null).sendSSP()
    }

    /**
     * Each source adds its counts into the four slots named by the index constants. The WebView
     * version is looked up once and cached in the companion, and is retried while the code is 0 or
     * the name empty. With no context or package manager, the method returns before writing the
     * WebView keys. A missing package keeps 0 and an empty name, and those are still written.
     */
    fun recordCacheCount(extras: HashMap<String, Any?>) {
        val allCache = IntArray(4)
        for (i in allCache.indices) {
            allCache[i] = 0
        }
        for (source in mEmbeddedSources.values) {
            source.countByType(allCache)
        }
        for (source in mStripSources.values) {
            source.countByType(allCache)
        }
        for (source in mPopupSources.values) {
            source.countByType(allCache)
        }
        for (source in mIncentiveSources.values) {
            source.countByType(allCache)
        }
        for (source in mNotificationSources.values) {
            source.countByType(allCache)
        }
        extras[StringFog.decrypt("")] = allCache[0] // native
        extras[StringFog.decrypt("")] = allCache[1] // banners
        extras[StringFog.decrypt("")] = allCache[2] // interstitial
        extras[StringFog.decrypt("")] = allCache[3] // reward video
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sWebViewVersionCode == 0 || TextUtils.isEmpty(sWebViewVersionName)) {
                val context = sHostContext ?: return
                val pm = context.packageManager ?: return
                try {
                    val packageInfo = pm.getPackageInfo(PKG_WEBVIEW, 0)
                    if (packageInfo != null) {
                        sWebViewVersionCode = packageInfo.versionCode
                        sWebViewVersionName = packageInfo.versionName
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            extras[StringFog.decrypt("")] = sWebViewVersionCode
            extras[StringFog.decrypt("")] = sWebViewVersionName
        }
    }

    // 上报内存不足的事件
    fun onLowMemory() {
        // Adds up countMaterials over all five source maps and reports the total as a single
        // value.
        var count = 0
        for (source in mEmbeddedSources.values) {
            count += source.countMaterials()
        }
        for (source in mStripSources.values) {
            count += source.countMaterials()
        }
        for (source in mPopupSources.values) {
            count += source.countMaterials()
        }
        for (source in mIncentiveSources.values) {
            count += source.countMaterials()
        }
        for (source in mNotificationSources.values) {
            count += source.countMaterials()
        }
        sDataCollect?.recordData(StringFog.decrypt(""), count)
    }

    // 同时加载的banner数量不超过LOADING_BANNER_COUNT
    fun allowBannerAdLoad(): Boolean {
        // Hands out one of LOADING_BANNER_COUNT slots. With 3 loads in flight it returns false.
        // Each true must be followed by exactly one onBannerAdFailed or onBannerAdCached, or the
        // slot is never returned.
        if (mLoadingBannerCount < LOADING_BANNER_COUNT) {
            mLoadingBannerCount++
            return true
        }
        return false
    }

    //请求失败，没有缓存
    fun onBannerAdFailed() {
        // Returns the slot taken by allowBannerAdLoad.
        mLoadingBannerCount--
    }

    //缓存成功
    fun onBannerAdCached() {
        // After returning the slot, this scans only the embedded, strip and popup maps. It sums
        // ready materials and keeps the source with the smallest minExpireTime; on a tie the first
        // one found stays because the comparison is strict.
        mLoadingBannerCount--
        var minExpireSource: MaterialManager2? = null
        var minExpireTime = Long.MAX_VALUE
        var allCount = 0
        for (source in mEmbeddedSources.values) {
            allCount += source.countReadyMaterials()
            val exp = source.minExpireTime
            if (exp < minExpireTime) {
                minExpireTime = exp
                minExpireSource = source
            }
        }
        for (source in mStripSources.values) {
            allCount += source.countReadyMaterials()
            val exp = source.minExpireTime
            if (exp < minExpireTime) {
                minExpireTime = exp
                minExpireSource = source
            }
        }
        for (source in mPopupSources.values) {
            allCount += source.countReadyMaterials()
            val exp = source.minExpireTime
            if (exp < minExpireTime) {
                minExpireTime = exp
                minExpireSource = source
            }
        }
        // A total above CACHED_BANNER_COUNT refreshes the earliest-expiring source. For example, 2
        // + 1 + 1 = 4 triggers a refresh, while exactly 3 does not.
        if (allCount > CACHED_BANNER_COUNT) {
            minExpireSource?.run {
                refreshLastGate()
            }
        }
    }

    /**
     * A stored switch of 3 means on and 2 means off. Any other value returns defValue, but with no
     * settings the result is false whatever defValue is.
     */
    override fun isFunctionEnabled(spaceId: Int, defValue: Boolean): Boolean {
        val sw = sSettings?.run { getSwitch(spaceId) } ?: return false
        when (sw) {
            3 -> return true
            2 -> return false
        }
        return defValue
    }

    /**
     * Uses the same low-memory flag that makes requestMaterial fail with MM.
     */
    override fun forbidFunctionForMemory(): Boolean {
        return SwitchMemoryGuard.isLowMemory()
    }

    override fun updateSwitches() {
        // Returns early when initialize has not provided the contexts and settings, and when
        // running outside the main process.
        val context = sHostContext ?: return
        val plugin = sPluginContext ?: return
        val settings = sSettings ?: return
        if (!DeviceUtil.isMainProcess(plugin)) {
            return
        }
        var forceUpload = false
        // One internal space with switch value 0 is enough to force a single fetch; the loop stops
        // at the first one.
        for (spaceId in switchIds) {
            val switchValue = settings.getSwitch(spaceId)

            if (switchValue == 0) {
                forceUpload = true
                break
            }
        }
        if (forceUpload) {
            if (sDebugMode) {
                ArmadaLog.warn(StringFog.decrypt(""))
            }
            SwitchConfigManager.forceFetch()
        }

        // The broadcast is limited to the host package. The fixed request code and
        // FLAG_UPDATE_CURRENT make repeated calls reuse one PendingIntent, so the alarm below is
        // replaced rather than added again.
        val intent = Intent()
        intent.setPackage(context.packageName)
        intent.action = StringFog.decrypt("")
        val pendingIntent = PendingIntent.getBroadcast(
            sPluginContext,
            StringFog.decrypt("").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val am = plugin.getSystemService(
            StringFog.decrypt("")
        ) as AlarmManager?
        if (am != null) {
            // Schedules an inexact hourly alarm starting now. Any exception from scheduling is
            // printed and swallowed.
            try {
                am.setInexactRepeating(
                    AlarmManager.RTC, TimeUtil.currentTime(),
                    AlarmManager.INTERVAL_HOUR, pendingIntent
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches without the main-process and zero-switch checks that updateSwitches applies.
     */
    override fun forceUpdateSwitches() {
        SwitchConfigManager.forceFetch()
    }

    override fun registerSwitchListener(spaceId: Int, listener: ISwitchListener) {
        mSwitchListeners[spaceId] = listener
    }

    override fun unregisterSwitchListener(spaceId: Int) {
        mSwitchListeners.remove(spaceId)
    }

    override fun setAppsConfig(json: String) {
        // 不做处理
    }

    /**
     * The list of space ids is handed to the priority helper as its filter.
     */
    override fun setAppConfigSpaces(list: List<Int>) {
        mAppsPriorityHelper.setFilterIds(list)
    }

    override fun getAppsConfig(spaceId: Int): String {
        return mAppsPriorityHelper.getConfigValue(spaceId)
    }

    /**
     * Fetches only in the main process, the same guard updateSwitches uses.
     */
    override fun onSwitchUpdateEvent() {
        val plugin = sPluginContext ?: return
        if (!DeviceUtil.isMainProcess(plugin)) {
            return
        }
        SwitchConfigManager.fetchIfEnabled()
    }

    override fun addSwitchReferrerListener(listener: ISwitchReferrerListener) {
        mSwitchReferrerListeners.add(listener)
    }

    override fun removeSwitchReferrerListener(listener: ISwitchReferrerListener) {
        mSwitchReferrerListeners.remove(listener)
    }

    /**
     * Returns the code stored by the last requestMaterial call for this space id.
     */
    override fun getMaterialErrorCode(spaceId: Int): MtrErCd {
        return ErrorCodeRegistry.getErrorCode(spaceId)
    }

    /**
     * The value comes from ErrorCodeRegistry.getRetryCount.
     */
    override fun getMaterialConfigErrorCode(spaceId: Int): Int {
        return ErrorCodeRegistry.getRetryCount(spaceId)
    }

    /**
     * A new map replaces any earlier parameters for the space id; maps are not merged.
     */
    override fun addRequestParam(spaceId: Int, params: Map<String, String>) {
        mExtraParams[spaceId] = params
    }

    fun getExtraParams(spaceId: Int): Map<String, String>? {
        return mExtraParams[spaceId]
    }

    /**
     * Notifies only the listener registered for this space id; nothing happens if there is none.
     */
    fun onSwitchOn(spaceId: Int) {
        mSwitchListeners[spaceId]?.run {
            onSwitchChanged(true)
        }
    }

    fun onSwitchOff(spaceId: Int) {
        mSwitchListeners[spaceId]?.run {
            onSwitchChanged(false)
        }
    }

    /**
     * Every registered referrer listener is called with the same values, in no fixed order.
     */
    fun onSwitchReferrerUpdated(referrer: String?, data: String?) {
        for (listener in mSwitchReferrerListeners) {
            listener.onReferrerUpdated(referrer, data)
        }
    }

    override fun getSwitchConfigErrorCode(spaceId: Int): Int {
        // Switch values 2 and 3 count as decided. An undecided switch with stored error 0 reports
        // 8001, so switch 0 with error 0 gives 8001, while switch 3 with error 0 gives 0. With no
        // settings the result is 8004.
        sSettings?.run {
            val stgySwitch = getSwitch(spaceId)
            val errorCode = switchConfigErrorCode
            return if (stgySwitch != 2 && stgySwitch != 3 && errorCode == 0) {
                8001
            } else errorCode
        }
        return 8004
    }

    override fun getFunctionConfigVersionTimestamp(spaceId: Int): Long {
        // Returns the later of the two function-config timestamps for the space, or 0 without
        // settings.
        sSettings?.run {
            val configVersion = getFunctionConfigVersionTimestamp(spaceId)
            val configConfig = getFunctionConfigConfigTimestamp(spaceId)
            return Math.max(configVersion, configConfig)
        }
        return 0
    }

    override fun getArmadaConfigVersionTimestamp(spaceId: Int): Long {
        // Returns the later of the two material-config timestamps for the space, or 0 without
        // settings.
        sSettings?.run {
            val configVersion = getMaterialConfigVersionTimestamp(spaceId)
            val configConfig = getMaterialConfigConfigTimestamp(spaceId)
            return Math.max(configVersion, configConfig)
        }
        return 0
    }

    override fun hasBackupMaterialConfig(spaceId: Int): Boolean {
        // With no settings the stored value is null, which TextUtils.isEmpty treats as empty, so
        // the result is false.
        return !TextUtils.isEmpty(sSettings?.getBackupMaterialConfig(spaceId))
    }

    override fun setBackupMaterialConfig(spaceId: Int, config: String) {
        sSettings?.run {
            setBackupMaterialConfig(spaceId, config)
        }
    }

    override fun setBackupFunctionConfig(spaceId: Int, config: String) {
        sSettings?.run {
            setBackupFunctionConfig(spaceId, config)
        }
    }

    /**
     * Only popup sources take a template; ids of other kinds are ignored.
     */
    override fun setPopUpTemplate(spaceId: Int, template: String) {
        mPopupSources[spaceId]?.run {
            adConfig.setTemplate(template)
        }
    }

    /**
     * The space id is not used; the answer comes from PageTracker's session refresh.
     */
    override fun isShowable(spaceId: Int): Boolean {
        return PageTracker.getInstance().refreshSession()
    }

    override fun appendBlockData(extra: MutableMap<String, Any>) {
        PageTracker.getInstance().putSessionInfo(extra)
    }

    override fun setLauncherActivity(activity: String) {
        PageTracker.getInstance().setPageIdChecked(activity)
    }

    override fun setLauncherSessionOrigin(origin: String) {
        PageTracker.getInstance().setSceneChecked(origin)
    }

    override fun recordShouldShow(spaceId: Int) {
        // With error N and a cache present, the pid, loader tag and latency come from the source's
        // first core load. Otherwise, a reason of 0 is derived from the error code. For example,
        // NF without cache gives the no-fill status, and N without cache gives the no-request
        // status.
        var pid = StringFog.decrypt("")
        val errorCode = ErrorCodeRegistry.getErrorCode(spaceId)
        // hasCache records another cache access for this space as part of building the report.
        val hasCache = hasCache(spaceId)
        var reason = CacheStateRecorder.getCacheStatus(spaceId).cacheStatus
        var loaderTag = ""
        var latency = 0L
        if (errorCode == MtrErCd.N && hasCache) {
            val source = findAdsSource(spaceId)
            source?.run {
                firstCoreLoad?.apply {
                    placementId?.let {
                        pid = it
                    }
                    latency = CacheStateRecorder.getLatency(
                        spaceId,
                        loaderType?.typeName ?: "",
                        placementId ?: ""
                    )
                    loaderTag = loaderType?.typeName ?: ""
                }
            }
        } else if (reason == 0) {
            reason = when (errorCode) {
                MtrErCd.CFG -> CacheStateRecorder.CacheStatus.CACHE_STATUS_NO_CONFIG.cacheStatus
                MtrErCd.NT, MtrErCd.N, MtrErCd.MM -> CacheStateRecorder.CacheStatus.CACHE_STATUS_FAIL_NO_REQUEST.cacheStatus
                MtrErCd.NF -> CacheStateRecorder.CacheStatus.CACHE_STATUS_FAIL_NO_FILL.cacheStatus
                else -> CacheStateRecorder.CacheStatus.CACHE_STATUS_NONE.cacheStatus
            }
        }

        val dataMap = HashMap<String, Any?>()
        dataMap[StringFog.decrypt("")] = spaceId
        dataMap[StringFog.decrypt("")] = reason
        dataMap[StringFog.decrypt("")] = loaderTag
        dataMap[StringFog.decrypt("")] = pid
        dataMap[StringFog.decrypt("")] = latency
        dataMap[StringFog.decrypt("")] = errorCode.errorCode
        sDataCollect?.recordData(StringFog.decrypt(""), dataMap)
    }

    override fun needPendStartPopupActivity(spaceId: Int): Boolean {
        return false
    }

    override fun pendStartPopupActivity(spaceId: Int, isSkipped: Boolean) {
        // 不做处理
    }


    /**
     * Reads the platform config off the main thread. Each JSON entry names a platform and an init
     * flag. Every named platform is removed, and only those flagged true that pass checkInitConfig
     * are added back. Any platform the config does not name makes the task throw. If the config is
     * empty or the list is null, the list is left as it is.
     */
    private inner class ConfigLoadTask : AsyncTask<IConfigAssist, Any?, Any?>() {
        override fun doInBackground(vararg params: IConfigAssist): Any? {
            loadPlatformConfig(params[0])
            return null
        }

        private fun loadPlatformConfig(assist: IConfigAssist) {
            val context = sHostContext ?: return
            val configString = assist.readConfig(context)
            val platLists = mPlatforms
            if (!TextUtils.isEmpty(configString) && platLists != null) {
                try {
                    val assistConfigs = JSONArray(configString)
                    val abandon: MutableList<IPlatform> = ArrayList()
                    val validate: MutableList<IPlatform> = ArrayList()
                    for (i in 0 until assistConfigs.length()) {
                        val cfg = assistConfigs.getJSONObject(i)
                        val plat = cfg.getString(StringFog.decrypt(""))
                        val isInit = cfg.getBoolean(StringFog.decrypt(""))
                        if (!TextUtils.isEmpty(plat)) {
                            // Only the first platform with a matching name is handled, because of
                            // the break.
                            for (p in platLists) {
                                if (p.platformName == plat) {
                                    abandon.add(p)
                                    if (isInit) {
                                        val valid = p.checkInitConfig(context, cfg)
                                        if (valid) {
                                            validate.add(p)
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                    // Anything left after removing the named platforms was not in the config. For
                    // example, with platforms A and B and only A listed, the task throws naming B;
                    // with A flagged true and valid and B flagged false, the list becomes just A.
                    platLists.removeAll(abandon)
                    if (!platLists.isEmpty()) {
                        var error = StringFog.decrypt("")
                        for (p in platLists) {
                            error += p.platformName + " "
                        }
                        throw IllegalArgumentException(error)
                    }
                    platLists.addAll(validate)
                } catch (e: JSONException) {
                    // Malformed JSON becomes an IllegalArgumentException. When doInBackground
                    // throws, onPostExecute never runs, so sInitConfigReady stays false.
                    throw IllegalArgumentException(StringFog.decrypt(""))
                }
            }
        }

        /**
         * Runs on the main thread. It builds each type set once from the filtered platforms,
         * applies it to every existing source of that kind, and only then sets the ready flag that
         * the create methods check.
         */
        override fun onPostExecute(o: Any?) {
            val embeddedTypes = getEmbeddedTypes()
            val stripTypes = getStripTypes()
            val popupTypes = getPopupTypes()
            val incentiveTypes = getIncentiveTypes()
            val notificationTypes = getNotificationTypes()
            for (source in mEmbeddedSources.values) {
                source.initLoaderTypes(embeddedTypes)
            }
            for (source in mStripSources.values) {
                source.initLoaderTypes(stripTypes)
            }
            for (source in mPopupSources.values) {
                source.initLoaderTypes(popupTypes)
            }
            for (source in mIncentiveSources.values) {
                source.initLoaderTypes(incentiveTypes)
            }
            for (source in mNotificationSources.values) {
                source.initLoaderTypes(notificationTypes)
            }
            sInitConfigReady = true
        }
    }

    /**
     * Sends low-memory events to both the singleton and ExceptionTrack; configuration changes are
     * ignored.
     */
    private class ComponentCallbacksListener : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {
            instance.onLowMemory()
            ExceptionTrack.onLowMemory()
        }
    }

    /**
     * A plain HashMap filled by addRequestParam and read by getExtraParams.
     */
    private val mExtraParams = HashMap<Int, Map<String, String>>()
    /**
     * One map per source kind, keyed by space id. The same id may appear in several maps, and
     * findAdsSource then picks by its fixed order.
     */
    private val mEmbeddedSources = ConcurrentHashMap<Int, AdLoader2>()
    private val mPopupSources = ConcurrentHashMap<Int, InterstitialAdLoader>()
    private val mStripSources = ConcurrentHashMap<Int, SingleItemLoader>()
    private val mIncentiveSources = ConcurrentHashMap<Int, SingleAdLoader>()
    private val mNotificationSources = ConcurrentHashMap<Int, NativeAdLoader>()
    private val mAppsPriorityHelper = PriorityConfigManager()
    private val mAutoCacheHandler: CacheHandler by lazy { CacheHandler() }

    companion object {
        @JvmStatic
        @get:JvmName("instanceRef")
        val instance: ArmadaManager = ArmadaManager() // 单例模式

        @JvmStatic
        fun getInstance() = instance

        @JvmField
        var sDebugMode: Boolean = false
        /**
         * Written only by ConfigLoadTask.onPostExecute and read by the create methods to decide
         * whether to inject loader types right away.
         */
        private var sInitConfigReady = false // 标记配置是否读取成功

        @JvmField
        var sInitialized = false // 已经初始化

        @JvmField
        var sSettings: IMaterialSettings? = null // MaterialSetting

        @JvmField
        var sFunctionConfigUpdater: FunctionConfigManager2? = null // FunctionConfigs

        @JvmField
        var sHostContext: Context? = null // HostContext，由initialize设置

        @JvmField
        var sPluginContext: Context? = null // PluginContext，由initialize设置

        @JvmField
        var sDataCollect: IArmadaDataCollector? = null // 由collector初始化

        @JvmField
        var sUtility: IUtility? = null // 由utility初始化

        @JvmField
        var sPolicyControl: PolicyLimiter? = null // 策略控制
        /**
         * Cached by recordCacheCount after the first successful package lookup.
         */
        private var sWebViewVersionCode = 0
        private var PKG_WEBVIEW = StringFog.decrypt("")
        private var sWebViewVersionName = ""
        private var sMainHandler: Handler? = null // UI线程Handler
        @JvmField
        var sPopupDisplay: IPopupDisplay? = null
        /**
         * The upper bound, in milliseconds, for the random delay in syncPriorityData.
         */
        private var SYNC_APP_PRIORITY_DELAY: Long = 6000

        @JvmField
        var randomAutoCache = true

        var limitByType = false
        var sFBEventLogger: IFacebookEventLogger? = null
        const val LOADING_BANNER_COUNT = 3 //同时预加载的banner数量上限
        const val CACHED_BANNER_COUNT = 3 //缓存数量超过该值时，刷新最早过期的素材源
        /**
         * These indexes name the four slots that recordCacheCount fills.
         */
        const val NATIVE_INDEX = 0
        const val BANNER_INDEX = 1
        const val INTERSTITIAL_INDEX = 2
        const val REWARD_INDEX = 3
    }
}
