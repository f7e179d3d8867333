/*
 * Builds and runs, for one placement, a waterfall of loader groups and drives the current
 * MaterialRequest through it. A stored or fetched config string is parsed in reloadMaterialConfig
 * into PlacementCacheController groups, primaries first and backups after. Each group wraps
 * MaterialLoader instances that are reused across reloads when type and placement match.
 * attachRequest or replaceRequest installs the request and, once loader types are known, posts
 * scheduleShow to a private HandlerThread, which starts the first primary group and every backup
 * group. Controllers report back through onLoaderReady, onLoaderFailed, onLoaderFinished,
 * loadNextLoader and loadNextOrDispatch, which advance the waterfall or settle the request in
 * dispatchLoad or checkLoaderStatus and send request and response reports.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.MaterialElementRegistry
import com.gardavio.android.armada.http.AdConfig2 as MaterialConfig
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.loader.CallbackLoader
import com.gardavio.android.armada.loader.CappedLoader
import com.gardavio.android.armada.loader.MainThreadLoader
import com.gardavio.android.armada.loader.MaterialLoader
import com.gardavio.android.armada.loader.SingleLoader
import com.gardavio.android.armada.loader.ThreadLoader
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.TimeUtil
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

//Scheduling of each loader
abstract class MaterialManager2 protected constructor(var adConfig: AdConfig2) {
    /**
     * The one request being served. attachRequest and replaceRequest swap it, and every callback
     * checks getIdle on it before acting, so events for a finished request are dropped.
     */
    private var request: MaterialRequest? = null

    /**
     * The worker thread is created and started on first access to handler. Config callbacks,
     * scheduling passes and the timeout task all run one after another on its looper, in the order
     * they were posted.
     */
    private val handlerLazy: Lazy<Handler> = lazy {
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        Handler(thread.looper)
    }
    private val handler: Handler
        get() = handlerLazy.value

    /**
     * Built on first access through createRequestGate. It supplies the settings store, the
     * function version, the SDK-enabled flag and fetchConfig for this placement.
     */
    private val requestGateLazy: Lazy<ConfigRequester> = lazy { createRequestGate() }
    val requestGate: ConfigRequester
        get() = requestGateLazy.value

    fun createRequestGate(): ConfigRequester {
        return ConfigRequester(this, ArmadaManager.sFunctionConfigUpdater)
    }

    /**
     * Set from the head-bidding flag on each successful parse. While it is true, joinLoaderNames
     * returns a joined string; otherwise it returns null.
     */
    private var autoCacheEnabled = false
    /**
     * Toggled only by pauseLoading and resumeLoading, and handed to CacheScheduler each time the
     * cache schedule is reapplied.
     */
    private var paused = false

    /**
     * True when no usable config is loaded, either because loaders were cleared or because the
     * stored config was empty. It makes shouldReload true, so scheduleShow will not start loaders.
     */
    private var configPending = false
    /**
     * Holds the adConfigId of the last parsed config, or 0 after clearAllLoaders. It is compared
     * with the gate's function version to detect stale loaders.
     */
    var configVersion = 0
    /**
     * Guards startLoadingOnce so that only one fetchConfig is outstanding. Each config callback
     * clears it when it finishes.
     */
    private var loadingInProgress = false

    /**
     * Passed to every controller built in reloadMaterialConfig; subclasses can override it.
     */
    protected open val loaderPriority = 1

    /**
     * The waterfall in order, primary controllers first and backups after. Callbacks locate a
     * controller by its index here, and that index is recorded in results. The whole list is
     * replaced on each rebuild.
     */
    private var loaders = ArrayList<PlacementCacheController>()
    private val pendingLoaders = ArrayList<PlacementCacheController>()
    /**
     * Every MaterialLoader belonging to the current config. Copy-on-write, so the counting getters
     * can iterate it while a rebuild swaps in a new list.
     */
    var adCaches = CopyOnWriteArrayList<MaterialLoader>()
    /**
     * Stays null until initLoaderTypes. While it is null, requests are stored but not scheduled,
     * and findOrCreateMaterial can only reuse existing loaders.
     */
    private var loaderTypes: Set<IMaterialLoaderType>? = null
    /**
     * Maps each loader to its clickable view elements, set from clickView entries in the config,
     * and is passed to fetchMaterials.
     */
    val callbackHub = MaterialElementRegistry()
    /**
     * Sized by requestCount. It is cleared whenever a new request replaces a non-idle one, then
     * handed to fetchMaterials.
     */
    internal var scheduler: RecentMaterialFilter = RecentMaterialFilter(adConfig.requestCount)
    /**
     * Token shared by a request report and its response report. sendRequestReport regenerates it,
     * and sendResponseReport reuses it.
     */
    private var cachedId: String? = null
    /**
     * Time of the last request report; 0 means none was sent, so the response report omits its
     * response time.
     */
    private var lastRequestTime: Long = 0

    /**
     * Builds a JSON array with one type name per registered loader type; it is empty before
     * initLoaderTypes.
     */
    val loaderTypeNames: JSONArray
        get() {
            val array = JSONArray()
            loaderTypes?.forEach {
                array.put(it.getTypeName())
            }
            return array
        }
    /**
     * Armed by loadNextLoader with the controller's timeout and cancelled at the start of
     * dispatchLoad. It first tries dispatchLoad to settle with whatever has loaded. Only if the
     * request still answers getIdle true afterwards is it failed with NF and the tracker updated.
     */
    private val timeoutTask = Runnable {
        val r = request
        if (r != null && r.getIdle()) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.warn(adConfig, StringFog.decrypt(""))
            }
            dispatchLoad(false)
            // The request is read again after dispatchLoad, so failure is reported only when the
            // request is still getIdle after that pass.
            val r2 = request
            if (r2 != null && r2.getIdle()) {
                ErrorCodeRegistry.setErrorCode(adConfig.placementId, MtrErCd.NF)
                r2.dispatchFailure(false)
                // Dispatch faile to host, record tracker
                val p = adConfig.placementId
                // Stamps the error time and reason on the placement's tracker. The tracker's data
                // map is sent only when optional usage is enabled; a missing tracker skips this
                // step.
                val tracker = MaterialTracker.getMaterialTracker(p)
                if (tracker != null) {
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
        }
    }

    /**
     * Returns the largest maxTimeoutExpiry across all loaders, or 0 when there are none. For
     * example, values 300 and 1200 give 1200.
     */
    val maxCacheTime: Long get() {
        var max: Long = 0
        for (loader in adCaches) {
            val cacheTime = loader.maxTimeoutExpiry
            if (cacheTime > max) {
                max = cacheTime
            }
        }
        return max
    }

    /**
     * Adds cachedCount only for CallbackLoader instances, unlike cachedCount, which sums every
     * loader.
     */
    val readyCount: Int get() {
        var total = 0
        for (loader in adCaches) {
            if (loader is CallbackLoader) {
                total += loader.cachedCount
            }
        }
        return total
    }

    /**
     * Returns the smallest positive getTimeoutMillis among CallbackLoaders. For example, 0, 5000
     * and 3000 give 3000. Long.MAX_VALUE comes back when no CallbackLoader has a positive value,
     * so callers must read it as no expiry.
     */
    val minExpireTime: Long get() {
        var min = Long.MAX_VALUE
        for (loader in adCaches) {
            if (loader is CallbackLoader) {
                val expire = loader.getTimeoutMillis()
                if (expire > 0 && expire < min) {
                    min = expire
                }
            }
        }
        return min
    }

    /**
     * While autoCacheEnabled is true, joins the non-empty controller names in waterfall order with
     * the separator between them. Names A, empty and B give A, separator, B. The result is an
     * empty string when no names exist and null when the flag is off.
     */
    fun joinLoaderNames(): String? {
        if (autoCacheEnabled) {
            val names = mutableListOf<String>()
            loaders.forEach {
                val name = it.getName()
                if (!TextUtils.isEmpty(name)) {
                    names.add(name!!)
                }
            }
            var result = ""
            for (i in names.indices) {
                result += names[i]
                if (i < names.size - 1) {
                    result += separator
                }
            }
            return result
        }
        return null
    }

    /**
     * Only the first call made while a host context exists takes effect; later sets must go
     * through updateLoaderTypes. Platform initialization is posted first, so a scheduling pass
     * posted below runs after it on the same thread.
     */
    fun initLoaderTypes(types: Set<IMaterialLoaderType>) {
        val context = ArmadaManager.sHostContext
        if (loaderTypes == null && context != null) {
            loaderTypes = types
            handler.post { MaterialInitializer.initForConfig(context, this@MaterialManager2, types) }
            // A request that arrived before the types were known was stored without scheduling, so
            // it is started here.
            if (request?.getIdle() == true) {
                scheduleShow(context)
            }
            configPending = false
        }
    }

    /**
     * Replaces the type set without initializing platforms or scheduling. Only later
     * findOrCreateMaterial calls see the change.
     */
    fun updateLoaderTypes(types: Set<IMaterialLoaderType>) {
        loaderTypes = types
    }

    /**
     * True while config is pending, or when the gate reports a positive function version that
     * differs from configVersion. For example, version 5 against configVersion 3 gives true. A
     * version of 0 leaves configPending alone to decide.
     */
    private fun shouldReload(): Boolean {
        val functionVersion = requestGate.getFunctionInt(adConfig.placementId)
        return configPending || functionVersion > 0 && functionVersion != configVersion
    }

    /**
     * The new config is always stored and the auto-cache schedule reapplied. Loaders are rebuilt
     * and started only when a request is waiting and the current loaders are stale; otherwise the
     * fetch cycle just ends.
     */
    fun onConfigFetched(config: String) {
        handler.post {
            saveMaterialConfig(config)
            if (!hasActiveRequest() || !shouldReload()) {
                loadingInProgress = false
                return@post
            }
            // If the rebuild still leaves config pending, or there is no host context, the waiting
            // request fails with code 8001 instead of starting loaders.
            reloadMaterialConfig()
            val sHostContext = ArmadaManager.sHostContext
            if (!configPending && sHostContext != null) {
                showFirstLoader(sHostContext)
            } else {
                ErrorCodeRegistry.setErrorCode(adConfig.placementId, 8001)
                request?.dispatchFailure(false)
                // Dispatch faile to host, record tracker
                val p = adConfig.placementId
                val tracker = MaterialTracker.getMaterialTracker(p)
                if (tracker != null) {
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
            loadingInProgress = false
        }
    }

    /**
     * Same flow as onConfigFetched but without storing a new config, so it re-parses whatever the
     * settings already hold.
     */
    fun retryLoading() {
        handler.post {
            if (!hasActiveRequest() || !shouldReload()) {
                loadingInProgress = false
                return@post
            }
            reloadMaterialConfig()
            val sHostContext = ArmadaManager.sHostContext
            if (!configPending && sHostContext != null) {
                showFirstLoader(sHostContext)
            } else {
                // Here too, a rebuild that does not clear configPending fails the request with
                // 8001.
                ErrorCodeRegistry.setErrorCode(adConfig.placementId, 8001)
                request?.dispatchFailure(false)
                // Dispatch faile to host, record tracker
                val p = adConfig.placementId
                val tracker = MaterialTracker.getMaterialTracker(p)
                if (tracker != null) {
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
            loadingInProgress = false
        }
    }

    /**
     * Posted to the worker thread. It fails the waiting request with the given code, but only when
     * loaders are stale; otherwise the code is discarded and only the fetch flag is cleared.
     */
    fun reportError(code: Int) {
        handler.post {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(adConfig, StringFog.decrypt(""))
            }
            if (!hasActiveRequest() || !shouldReload()) {
                loadingInProgress = false
                return@post
            }
            // The given code replaces any code stored earlier for this placement before the
            // failure is dispatched.
            ErrorCodeRegistry.setErrorCode(adConfig.placementId, code)
            request?.dispatchFailure(false)
            // Dispatch faile to host, record tracker
            val p = adConfig.placementId
            val tracker = MaterialTracker.getMaterialTracker(p)
            if (tracker != null) {
                tracker.errorTime = System.currentTimeMillis()
                tracker.errorReason = StringFog.decrypt("")
                if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
            loadingInProgress = false
        }
    }

    /**
     * First looks for an existing loader matching both type and placement. If one is found, it
     * updates that loader's config index and tag and returns it, so a rebuild keeps its cache.
     * Otherwise it builds a loader from the first registered type with that name that canWork and
     * has a placement whenever needPlacement is true. It returns null when there are no types, no
     * host context or no match.
     */
    fun findOrCreateMaterial(typeName: String, placementId: String?, configId: Int, tag: String?): MaterialLoader? {
        for (loader in adCaches) {
            if (loader.isTypeMatch(typeName, placementId)) {
                loader.updateIndex(configId)
                loader.placementTag = tag
                return loader
            }
        }

        loaderTypes?.let { types ->
            val host = ArmadaManager.sHostContext
            if (host != null) {
                for (type in types) {
                    val name = type.getTypeName()
                    if (name == typeName && type.canWork()) {
                        if (!type.needPlacement() || !TextUtils.isEmpty(placementId)) {
                            // The platform is initialized before its load implementation is
                            // created.
                            MaterialInitializer.initPlatform(host, type)
                            // A null placement id is passed as an empty string; this is reached
                            // only when the type does not need a placement.
                            val loaderAdapter = type.createLoadImpl(adConfig.placementId, placementId ?: "", adConfig.loadOptions)
                            val material = createMaterialByType(type.getSourceType(), adConfig, loaderAdapter, placementId, configId)
                            material?.placementTag = tag
                            return material
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Maps source types 1 to 5 to loader classes. Any other value gives null, which callers skip.
     */
    fun createMaterialByType(sourceType: Int, ad: AdConfig2, loaderAdapter: LoadImpl, placement: String?, configId: Int): MaterialLoader? {
        return when (sourceType) {
            1 -> CappedLoader(ad, loaderAdapter, placement, configId)
            2 -> MainThreadLoader(ad, loaderAdapter, placement, configId)
            3 -> CallbackLoader(ad, loaderAdapter, placement, configId)
            4 -> SingleLoader(ad, loaderAdapter, placement, configId)
            5 -> ThreadLoader(ad, loaderAdapter, placement, configId)
            else -> null
        }
    }

    /**
     * Destroys every loader and releases every controller. It then sets configVersion to 0 and
     * configPending to true, so shouldReload stays true until a later parse succeeds.
     */
    private fun clearAllLoaders() {
        for (loader in adCaches) {
            loader.destroy()
        }
        adCaches.clear()
        loaders.forEach { it.release() }
        loaders.clear()
        configVersion = 0
        configPending = true
    }

    /**
     * A null config is stored as the text of an empty JSON object. The cache schedule is then
     * reapplied from what was stored.
     */
    private fun saveMaterialConfig(s: String?) {
        var config = s
        if (config == null) {
            val json = JSONObject()
            config = json.toString()
        }
        requestGate.settings?.setMaterialConfig(adConfig.placementId, config)
        applyAutoCacheConfig()
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(adConfig, StringFog.decrypt("") + config)
        }
    }

    /**
     * Maps a config element name to its MtrVElm value. Unknown names give null and are skipped by
     * the caller.
     */
    private fun toElementType(s: String): MtrVElm? {
        if (s == MaterialConfig.PlatformConfig.elementCta) {
            return MtrVElm.CTA
        } else if (s == MaterialConfig.PlatformConfig.elementMediaView) {
            return MtrVElm.MV
        } else if (s == MaterialConfig.PlatformConfig.elementTitle) {
            return MtrVElm.TT
        } else if (s == MaterialConfig.PlatformConfig.elementDescription) {
            return MtrVElm.DCRT
        } else if (s == MaterialConfig.PlatformConfig.elementIcon) {
            return MtrVElm.IC
        }
        return null
    }

    /**
     * Reapplies the schedule only on a real state change, so repeated calls do nothing.
     */
    fun pauseLoading() {
        if (!paused) {
            paused = true
            applyAutoCacheConfig()
        }
    }

    fun resumeLoading() {
        if (paused) {
            paused = false
            applyAutoCacheConfig()
        }
    }

    /**
     * Needs a host context. Test auto-cache configs in ConfigStore take precedence when
     * skipConfigUpdating is set and the placement has an entry. Otherwise the stored config is
     * parsed with Gson; a parse error is printed and the previous schedule is left as it was.
     */
    fun applyAutoCacheConfig() {
        val host = ArmadaManager.sHostContext
        if (host != null) {
            if (ConfigStore.skipConfigUpdating() && ConfigStore.getAutoCacheConfigs().containsKey(adConfig.placementId)) {
                val config: TestAutoCacheConfig? = ConfigStore.getAutoCacheConfigs().get(adConfig.placementId)
                if (config != null) {
                    val schedule = CacheSchedule(config)
                    CacheScheduler.getInstance().updateConfig(host, adConfig.placementId, schedule, paused)
                }
            } else {
                val materialConfig = requestGate.settings?.getMaterialConfig(adConfig.placementId)
                if (!TextUtils.isEmpty(materialConfig)) {
                    try {
                        val config: MaterialConfig = Gson().fromJson(materialConfig, MaterialConfig::class.java)
                        val schedule = CacheSchedule(config)
                        CacheScheduler.getInstance().updateConfig(host, adConfig.placementId, schedule, paused)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * If the current request still answers getIdle true, it is kept, takes over the new callback
     * and is returned. Otherwise the old request is released, the new one gets the timeout and
     * becomes current, and the scheduler is cleared. Callers must use the returned request. The
     * default timeout of 0 is available to Java callers through the generated overloads.
     */
    @JvmOverloads
    internal fun attachRequest(context: Context, req: MaterialRequest, timeoutMillis: Long = 0): MaterialRequest {
        var r = req
        val old = request
        if (old != null) {
            if (old.getIdle()) {
                old.setCallback(r.getCallback())
                r = old
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.info(adConfig, StringFog.decrypt(""))
                }
            } else {
                old.release()
                req.setTimeout(timeoutMillis)
                request = r
                scheduler.clear()
            }
        } else {
            req.setTimeout(timeoutMillis)
            request = r
            scheduler.clear()
        }
        if (loaderTypes != null) {
            scheduleShow(context)
        }
        return r
    }

    /**
     * Unlike attachRequest, a current request that answers getIdle true makes this call a no-op,
     * and the new request gets no timeout and leaves the scheduler untouched.
     */
    internal fun replaceRequest(context: Context, req: MaterialRequest) {
        val old = request
        if (old != null) {
            if (old.getIdle()) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.info(adConfig, StringFog.decrypt(""))
                }
                return
            } else {
                request?.release()
            }
        }
        request = req
        if (loaderTypes != null) {
            scheduleShow(context)
        }
    }

    /**
     * Runs on the worker thread: rebuilds loaders from stored config, starts a config fetch if
     * needed, and starts loaders only when they are not stale. When they are stale,
     * onConfigFetched or retryLoading starts them later.
     */
    private fun scheduleShow(context: Context) {
        handler.post {
            reloadMaterialConfig()
            startLoadingOnce()
            if (shouldReload()) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.info(adConfig, StringFog.decrypt(""))
                }
            } else {
                showFirstLoader(context)
            }
        }
    }

    /**
     * True only when a request exists and its getIdle returns true.
     */
    private fun hasActiveRequest(): Boolean {
        return request?.getIdle() == true
    }

    /**
     * Tells the request how many controllers exist. With none, it fails the request, setting 8003
     * only when the retry count is 0 so an earlier code is kept. Otherwise it sends the request
     * report, starts the first controller and every backup controller. Later primaries are started
     * one at a time by loadNextLoader or loadNextOrDispatch.
     */
    private fun showFirstLoader(context: Context) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(adConfig, StringFog.decrypt(""))
        }
        request?.onSourceReady(loaders.size)
        if (loaders.isEmpty()) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.error(adConfig, StringFog.decrypt(""))
            }
            if (ErrorCodeRegistry.getRetryCount(adConfig.placementId) == 0) {
                ErrorCodeRegistry.setErrorCode(adConfig.placementId, 8003)
            }
            request?.dispatchFailure(false)
            // Dispatch faile to host, record tracker
            val p = adConfig.placementId
            val tracker = MaterialTracker.getMaterialTracker(p)
            if (tracker != null) {
                tracker.errorTime = System.currentTimeMillis()
                tracker.errorReason = StringFog.decrypt("")
                if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
            return
        }
        sendRequestReport()
        val loader = loaders[0]
        // Without a request, the type falls back to RT and paused to false.
        loader.startLoad(context, request?.getPaused() == true, request?.getRequestType() ?: MtrRqTp.RT, request?.getExtras())
        request?.incrementClickCount()
        // Backup loaders start together with the first one
        for (elm in loaders) {
            if (elm.isBackup()) {
                elm.startLoad(context, request?.getPaused() == true, request?.getRequestType() ?: MtrRqTp.RT, request?.getExtras())
            }
        }
        // An extra event is recorded for the placement when the first controller's request count
        // is positive.
        if (loader.getRequestCount() > 0) {
            val data = HashMap<String, Any>()
            data[StringFog.decrypt("")] = adConfig.placementId
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
        }
    }

    /**
     * Returns the cached token, creating a new signed one when none exists or when a new one is
     * asked for.
     */
    private fun loadCachedId(shouldRegenerate: Boolean): String {
        var id = cachedId
        if (id == null || shouldRegenerate) {
            id = DeviceUtil.createSignedToken(adConfig.placementId)
            cachedId = id
        }
        return id
    }

    /**
     * Stamps the request time and forces a new token, so the next response report pairs with this
     * request; the count sent is requestCount.
     */
    private fun sendRequestReport() {
        lastRequestTime = TimeUtil.now()
        val info = SSPInfo(1, adConfig.placementId, 0, loadCachedId(true), StringFog.decrypt(""), null, null)
        info.adn = adConfig.requestCount
        info.sendSSP()
    }

    /**
     * Reuses the token from the last request report. The response time is the difference from the
     * stamped request time; for example, a request at 1000 and a response at 1450 give 450 in
     * TimeUtil's units.
     */
    private fun sendResponseReport(loadedCount: Int) {
        val info = SSPInfo(2, adConfig.placementId, 0, loadCachedId(false), StringFog.decrypt(""), null, null)
        info.adn = loadedCount
        if (lastRequestTime > 0) {
            info.responseTime = TimeUtil.now() - lastRequestTime
        }
        info.sendSSP()
    }

    /**
     * Acts only when the given request is the current one and still getIdle, then refreshes every
     * controller.
     */
    internal fun onRequestRefreshed(req: MaterialRequest) {
        if (req == request && request?.getIdle() == true) {
            if (!loaders.isEmpty()) {
                loaders.forEach { it.refresh() }
            }
        }
    }

    /**
     * Cancels any armed timeout first, so timeoutTask cannot fire after this decision. When more
     * than one material is requested, checkLoaderStatus decides instead.
     */
    private fun dispatchLoad(paused: Boolean) {
        handler.removeCallbacks(timeoutTask)
        if (adConfig.requestCount > 1) {
            checkLoaderStatus(paused)
        } else {
            var hasBackgroundError = false
            var background: PlacementCacheController? = null
            var hasForegroundError = false
            var foreground: PlacementCacheController? = null
            var hasForegroundLoading = false
            var hasBackgroundLoading = false
            // Backup controllers fill the foreground variables and primaries fill the background
            // ones. When several controllers hold material, the last one scanned is kept.
            for (loader in loaders) {
                if (loader.isBackup()) {
                    if (loader.hasMaterial()) {
                        foreground = loader
                        hasForegroundLoading = true
                    } else if (loader.isLoading()) {
                        hasForegroundError = true
                    }
                } else if (loader.hasMaterial()) {
                    background = loader
                    hasBackgroundLoading = true
                } else if (loader.isLoading()) {
                    hasBackgroundError = true
                }
            }
            // A primary with material settles the request as primary, at its waterfall index, with
            // its result code and message.
            if (hasBackgroundLoading) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.error(adConfig, StringFog.decrypt(""))
                }
                val r = request
                if (r != null) {
                    val bgIndex = loaders.indexOf(background)
                    r.recordFinish(paused, false, bgIndex, background?.getRequestCount() ?: 0, background?.getResultCode() ?: -1, background?.getResultMessage() ?: "")
                }
                sendResponseReport(1)
            } else if (!hasBackgroundError && hasForegroundLoading) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.error(adConfig, StringFog.decrypt(""))
                }
                val r = request
                if (r != null) {
                    val fgIndex = loaders.indexOf(foreground)
                    r.recordFinish(paused, true, fgIndex, foreground?.getRequestCount() ?: 0, foreground?.getResultCode() ?: -1, foreground?.getResultMessage() ?: "")
                }
                sendResponseReport(1)
            } else if (!hasBackgroundError && !hasForegroundError) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.error(adConfig, StringFog.decrypt(""))
                }
                // Stays true when adCaches is empty, so an empty set of loaders is reported with
                // FBD.
                var allForbidden = true
                for (material in adCaches) {
                    if (!material.isForbidden()) {
                        allForbidden = false
                        break
                    }
                }
                if (!allForbidden) {
                    ErrorCodeRegistry.setErrorCode(adConfig.placementId, MtrErCd.NF)
                } else {
                    ErrorCodeRegistry.setErrorCode(adConfig.placementId, MtrErCd.FBD)
                }
                request?.dispatchFailure(paused)
                // Dispatch faile to host, record tracker
                val p = adConfig.placementId
                val tracker = MaterialTracker.getMaterialTracker(p)
                if (tracker != null) {
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
        }
    }

    /**
     * Sums ready counts of primaries into fgLoading and of backups into fgReady. More than
     * requestCount ready settles as success at once. Some ready settles only when nothing is
     * loading; none ready fails only when nothing is loading. For example, with requestCount 3, 4
     * ready gives success reported as 3, while 2 ready with one controller loading waits.
     */
    internal fun checkLoaderStatus(paused: Boolean) {
        var fgLoading = 0
        var fgReady = 0
        var errorPresent = false
        var fgError = false
        for (loader in loaders) {
            if (loader.isBackup()) {
                fgReady += loader.getReadyCount()
                if (loader.isLoading()) {
                    fgError = true
                }
            } else {
                fgLoading += loader.getReadyCount()
                if (loader.isLoading()) {
                    errorPresent = true
                }
            }
        }
        val totalReady = fgLoading + fgReady
        if (totalReady > adConfig.requestCount) {
            // Dispatch successfully
            request?.dispatchSuccess()
            sendResponseReport(adConfig.requestCount)
        } else if (totalReady > 0) {
            if (!errorPresent && !fgError) {
                // Dispatch successfully
                request?.dispatchSuccess()
                sendResponseReport(totalReady)
            }
        } else {
            // No succesfully cache after all loaders have attempted to load
            if (!errorPresent && !fgError) {
                request?.dispatchFailure(paused)
                // Dispatch faile to host, record tracker
                val p = adConfig.placementId
                val tracker = MaterialTracker.getMaterialTracker(p)
                if (tracker != null) {
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
        }
    }

    /**
     * Controllers no longer in the list, for example after a rebuild, are ignored. Results are
     * recorded only while the request still answers getIdle true.
     */
    fun onLoaderReady(cacheController: PlacementCacheController) {
        val index = loaders.indexOf(cacheController)
        if (index < 0) return
        val r = request
        if (r != null && r.getIdle()) {
            r.recordResult(cacheController.isBackup(), index,
                    cacheController.getRequestCount(), cacheController.getLoadDuration(), cacheController.getLoadedSource())
        }
    }

    /**
     * Settles through dispatchLoad only for a current controller while the request still answers
     * getIdle true.
     */
    fun onLoaderFailed(cacheController: PlacementCacheController, paused: Boolean) {
        val index = loaders.indexOf(cacheController)
        if (index < 0) return
        val r = request
        if (r != null && r.getIdle()) {
            dispatchLoad(paused)
        }
    }

    /**
     * Acts only for a primary controller, with a host context, while getIdle is true; the double
     * negation equals getIdle. If the next controller exists and is neither a backup nor started,
     * it is started. Otherwise timeoutTask is armed; for example, timeoutSeconds 5 arms it for
     * 5000 ms.
     */
    fun loadNextLoader(cacheController: PlacementCacheController) {
        val index = loaders.indexOf(cacheController)
        val context: Context? = ArmadaManager.sHostContext
        val r = request
        if (index >= 0 && r != null && !(r.getIdle().not()) && !cacheController.isBackup() && context != null) {
            if (index < loaders.size - 1) {
                val next = loaders[index + 1]
                if (next.isBackup() || next.isStarted()) {
                    handler.postDelayed(timeoutTask, cacheController.timeoutSeconds * 1000L)
                } else {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.info(adConfig, StringFog.decrypt(""))
                    }
                    next.startLoad(context, r.getPaused(), r.getRequestType(), r.getExtras())
                    r.incrementClickCount()
                }
                return
            }
            handler.postDelayed(timeoutTask, cacheController.timeoutSeconds * 1000L)
        }
    }

    /**
     * Works like loadNextLoader but for any controller. When there is no next primary to start, it
     * settles at once through dispatchLoad instead of arming the timer.
     */
    fun loadNextOrDispatch(cacheController: PlacementCacheController, paused: Boolean) {
        val index = loaders.indexOf(cacheController)
        val context: Context? = ArmadaManager.sHostContext
        val r = request
        if (index >= 0 && r != null && !(r.getIdle().not()) && context != null) {
            var continued = false
            if (index < loaders.size - 1) {
                continued = true
                val next = loaders[index + 1]
                if (next.isBackup() || next.isStarted()) {
                    continued = false
                } else {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.info(adConfig, StringFog.decrypt(""))
                    }
                    next.startLoad(context, r.getPaused(), r.getRequestType(), r.getExtras())
                    r.incrementClickCount()
                }
            }
            if (!continued) {
                dispatchLoad(paused)
            }
        }
    }

    /**
     * A primary, or a backup finishing while paused, notifies the request directly.
     */
    fun onLoaderFinished(cacheController: PlacementCacheController, paused: Boolean) {
        val index = loaders.indexOf(cacheController)
        val r = request
        if (index >= 0 && r != null && r.getIdle()) {
            if (cacheController.isBackup() && !paused) {
                // A backup loader only notifies when no primary loader is still loading
                var primaryLoading = false
                for (loader in loaders) {
                    if (!loader.isBackup() && loader.isLoading()) {
                        primaryLoading = true
                        break
                    }
                }
                if (!primaryLoading) {
                    r.notifyLoaded()
                }
                return
            }
            r.notifyLoaded()
        }
    }

    /**
     * Returns the first material in waterfall order without removing it, or null if no controller
     * holds one.
     */
    val firstCoreLoad: BaseMaterial?
        get() {
            for (loader in loaders) {
                val coreLoad = loader.peekMaterial()
                if (coreLoad != null) {
                    return coreLoad
                }
            }
            return null
        }

    /**
     * True as soon as any controller holds a material, checked in waterfall order.
     */
    fun hasPreloadingLoader(): Boolean {
        for (loader in loaders) {
            if (loader.hasMaterial()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns an empty list when the gate's version is non-zero and differs from configVersion.
     * This check uses != 0, so a negative version also blocks, unlike shouldReload. Otherwise each
     * controller is asked for the shortfall. For example, with a limit of 3, a first controller
     * returning 2 leaves the second asked for 1.
     */
    protected fun collectCoreLoads(context: Context, requestLimit: Int): List<BaseMaterial> {
        val materials: MutableList<BaseMaterial> = ArrayList()
        val functionVersion = requestGate.getFunctionInt(adConfig.placementId)
        if (functionVersion != 0 && functionVersion != configVersion) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.error(adConfig, StringFog.decrypt("") + configVersion + StringFog.decrypt("") + functionVersion + StringFog.decrypt(""))
            }
        } else {
            // Iterates a copy, so a rebuild that replaces the list mid-loop does not change this
            // pass.
            val loaders = java.util.ArrayList(loaders)
            val total = loaders.size
            for (i in 0 until total) {
                val loader = loaders[i]
                val coreList = loader.fetchMaterials(context, requestLimit - materials.size, callbackHub, scheduler)
                for (coreLoad in coreList) {
                    // Each material is tagged with its group's backup flag, the total group count
                    // and its group index.
                    coreLoad.backup = loader.isBackup()
                    coreLoad.loaderCount = total
                    coreLoad.loaderIndex = i
                }
                materials.addAll(coreList)
                if (materials.size >= requestLimit) {
                    break
                }
            }
        }
        // Every returned material gets the same joined names, which are null while auto cache is
        // off.
        val loaderListTxt = joinLoaderNames()
        for (coreLoad in materials) {
            coreLoad.loaderNames = loaderListTxt
        }
        return materials
    }

    /**
     * With no request this does nothing. Otherwise it releases the request and clears every
     * loader's listener; the field itself keeps the released request.
     */
    fun releaseLoaders() {
        if (request != null) {
            request!!.release()
            for (material in adCaches) {
                material.setListener(null)
            }
        }
    }

    fun countMaterials() = cachedCount

    fun countReadyMaterials() = readyCount

    /**
     * Sums cachedCount over every loader kind, unlike readyCount.
     */
    val cachedCount: Int get() {
        var total = 0
        for (loader in adCaches) {
            loader.cachedCount
            total += loader.cachedCount
        }
        return total
    }

    /**
     * Adds into arr rather than resetting it: index 0 for CappedLoader, 1 for CallbackLoader, 2
     * for MainThreadLoader and 3 for SingleLoader. ThreadLoader counts are not added. arr needs at
     * least four slots.
     */
    fun countByType(arr: IntArray) {
        for (loader in adCaches) {
            val amount = loader.cachedCount
            if (loader is CappedLoader) {
                arr[0] += amount
            } else if (loader is CallbackLoader) {
                arr[1] += amount
            } else if (loader is MainThreadLoader) {
                arr[2] += amount
            } else if (loader is SingleLoader) {
                arr[3] += amount
            }
        }
    }

    /**
     * Destroys the last CallbackLoader in adCaches order, if any. It stays in adCaches after
     * destruction.
     */
    public fun refreshLastGate() {
        var finalLoader: MaterialLoader? = null
        var min = Long.MAX_VALUE
        for (loader in adCaches) {
            if (loader is CallbackLoader) {
                finalLoader = loader
                val expire = loader.getTimeoutMillis()
                if (expire > 0 && expire < min) {
                    min = expire
                }
            }
        }
        finalLoader?.destroy()
    }

    /**
     * When the gate reports the SDK as enabled, no fetch is made, because that path reads groups
     * from ConfigStore.
     */
    protected fun startLoadingOnce() {
        if (requestGate.isSdkEnabled) return
        if (!loadingInProgress) {
            loadingInProgress = true
            requestGate.fetchConfig()
        }
    }

    /**
     * Hook run after each successful rebuild, with the parsed config or with null on the SDK path.
     */
    open fun onConfigParsed(config: MaterialConfig?) {}

    private fun reloadMaterialConfig() {
        if (requestGate.isSdkEnabled) {
            // SDK path: groups come from ConfigStore. A null result returns at once and leaves
            // current loaders and flags untouched.
            val groups = ConfigStore.getGroups(adConfig.placementId)
            val newProloaders = mutableListOf<PlacementCacheController>()
            val newLoaders = mutableListOf<PlacementCacheController>()
            val newCaches = mutableListOf<MaterialLoader>()
            if (groups == null) {
                return
            }
            for (group in groups) {
                val loaderPool = mutableListOf<MaterialLoader>()
                val types = group.types
                if (types != null) {
                    for (i in types.indices) {
                        val type = types[i]
                        val material = findOrCreateMaterial(type, ConfigStore.getPlacementId(type), 0, null)
                        if (material != null) {
                            // The ecpm notify flag is on only for non-backup groups when head
                            // bidding is enabled. ecpms is read by the same index as types, so it
                            // must be at least as long.
                            material.setEcpmNotifyFlag(ConfigStore.isHeadBiddingEnabled() && !group.isBackup)
                            val ecpms = group.ecpms
                            if (ecpms != null) {
                                material.setDefaultEcpm(ecpms[i])
                            }
                            val autoCacheConfig: TestAutoCacheConfig? = ConfigStore.getAutoCacheConfigs().get(adConfig.placementId)
                            if (autoCacheConfig != null) {
                                material.setRbParticipator(autoCacheConfig.supportAutoCacheTypes.contains(material.loaderType2.typeName))
                            }
                            loaderPool.add(material)
                        }
                    }
                    newCaches.addAll(loaderPool)
                    val controller: PlacementCacheController
                    // A sequential controller is used only when serial load is set and the current
                    // request type is PRL.
                    if (ConfigStore.isSerialLoad(adConfig.placementId) && request?.getRequestType() == MtrRqTp.PRL) {
                        controller = SequentialRequest(adConfig, group.autoRefill, group.timeout, this, loaderPool, loaderPriority)
                    } else {
                        controller = PlacementCacheController(adConfig, group.followPriority, group.autoRefill, group.timeout, this, loaderPool, loaderPriority, ConfigStore.isHeadBiddingEnabled() && !group.isBackup)
                    }
                    controller.setBackup(group.isBackup)
                    if (!group.isBackup) {
                        newProloaders.add(controller)
                    } else {
                        newLoaders.add(controller)
                    }
                }
            }
            // Old controllers are released and the new list is built with primaries before
            // backups. Reused loaders are removed from the old set before the destroy loop, so
            // only loaders dropped from the config are destroyed.
            loaders.forEach { it.release() }
            loaders = ArrayList()
            loaders.addAll(newProloaders)
            loaders.addAll(newLoaders)
            adCaches.removeAll(newCaches)
            for (material in adCaches) {
                material.destroy()
            }
            adCaches = CopyOnWriteArrayList(newCaches)
            onConfigParsed(null)
            autoCacheEnabled = ConfigStore.isHeadBiddingEnabled()
        } else {
            // Settings path: the stored config is used, falling back to the backup config when it
            // is empty, and an event records the fallback.
            var config = requestGate.settings?.getMaterialConfig(adConfig.placementId)
            val backup = requestGate.settings?.getBackupMaterialConfig(adConfig.placementId)
            if (TextUtils.isEmpty(config)) {
                saveConfigEvent(StringFog.decrypt(""))
                config = backup
            }
            val newProloaders = mutableListOf<PlacementCacheController>()
            val newLoaders = mutableListOf<PlacementCacheController>()
            val newCaches = mutableListOf<MaterialLoader>()
            if (!TextUtils.isEmpty(config)) {
                // A non-zero nested value is stored as the placement's error code, but parsing
                // continues.
                val errorCode = DeviceUtil.parseNestedInt(config!!)
                if (errorCode != 0) {
                    ErrorCodeRegistry.setErrorCode(adConfig.placementId, errorCode)
                }
                var adChannel: String? = null
                var useFurionECPM = false
                try {
                    val gson = Gson()
                    // The channel tag and head-bidding flag are taken from the outer config. They
                    // keep those values even when an encrypted payload replaces the parsed config
                    // below.
                    var backupConfig: MaterialConfig? = gson.fromJson(config, MaterialConfig::class.java)
                    if (backupConfig != null) {
                        adChannel = backupConfig.expTag
                        useFurionECPM = backupConfig.enableHeadBidding
                    }
                    // Encrypted configs carry the real config in their data field
                    if (backupConfig != null && backupConfig.enc) {
                        val parse = backupConfig.data
                        if (!TextUtils.isEmpty(parse)) {
                            // The decoded text is trimmed of leading and trailing characters at or
                            // below space before it is parsed again.
                            val part = CoreHelper.get(parse!!)
                            if (part != null) {
                                backupConfig = gson.fromJson(part.trim { it <= ' ' }, MaterialConfig::class.java)
                            }
                        }
                    }
                    var list: Array<MaterialConfig.AdInfo>? = backupConfig?.infoList
                    var backupList: Array<MaterialConfig.AdInfo>? = backupConfig?.backupInfoList
                    // A config that fails to parse or lacks infoList clears all loaders, leaving
                    // configPending true, after recording which of the two cases happened.
                    if (backupConfig == null || list == null) {
                        if (backupConfig != null) {
                            saveConfigEvent(StringFog.decrypt(""))
                        } else {
                            saveConfigEvent(StringFog.decrypt(""))
                        }
                        clearAllLoaders()
                        return
                    }
                    // Indices run over the primary list and then the backup list. For example, 3
                    // primaries and 2 backups give 5 groups, and index 3 maps to backupList entry
                    // 0, marked as backup.
                    val totalLoad = list!!.size + if (backupList != null) backupList!!.size else 0
                    for (i in 0 until totalLoad) {
                        var backup = false
                        val info: MaterialConfig.AdInfo
                        if (i >= list!!.size && backupList != null) {
                            info = backupList!![i - list!!.size]
                            backup = true
                        } else {
                            info = list!![i]
                        }
                        val priority = info.followPriority
                        val boost = info.autoRefill
                        val expire = info.timeout
                        val loaderPool = mutableListOf<MaterialLoader>()
                        val platforms = info.platformList
                        if (platforms != null) {
                            for (p in platforms) {
                                val type = p.platform
                                if (type != null) {
                                    val platformId: String? = p.platformId
                                    var found = false
                                    // A platform entry whose type and id already match a loader in
                                    // this group is skipped, so duplicates within one group are
                                    // ignored.
                                    for (loader in loaderPool) {
                                        if (loader.isTypeMatch(type, platformId)) {
                                            found = true
                                            break
                                        }
                                    }
                                    if (!found) {
                                        val material = findOrCreateMaterial(type, platformId, backupConfig.adConfigId, adChannel)
                                        if (material != null) {
                                            // Cache time is applied only when positive; 0 or less
                                            // keeps the loader's current value.
                                            if (p.cacheTime > 0) {
                                                material.setTimeoutMinutes(p.cacheTime)
                                            }
                                            material.setImpressionLimits(p.interval, p.frequency)
                                            material.setClickLimits(p.clickInterval, p.clickFrequency)
                                            material.setFailureLimit(p.noFillForbidTimes, p.noFillForbidHours)
                                            var prefetchFlag: Boolean? = null
                                            val elmList = mutableListOf<MtrVElm>()
                                            val clickView = p.clickView
                                            // An entry equal to elementAll, ignoring case, marks
                                            // all elements and drops any collected before it.
                                            // Otherwise recognized names are collected with the
                                            // flag false. An absent or empty clickView leaves
                                            // callbackHub unchanged for this loader.
                                            if (clickView != null && clickView.isNotEmpty()) {
                                                prefetchFlag = false
                                                for (elmTxt in clickView) {
                                                    if (MaterialConfig.PlatformConfig.elementAll.equals(elmTxt, ignoreCase = true)) {
                                                        prefetchFlag = true
                                                        elmList.clear()
                                                        break
                                                    }
                                                    val elm = toElementType(elmTxt)
                                                    if (elm != null) {
                                                        elmList.add(elm)
                                                    }
                                                }
                                            }
                                            if (prefetchFlag != null) {
                                                callbackHub.setGroupForKey(material, elmList, prefetchFlag)
                                            }
                                            // The ecpm notify flag and default ecpm are set only
                                            // for non-backup groups when head bidding is on.
                                            material.setEcpmNotifyFlag(useFurionECPM && !backup)
                                            if (useFurionECPM && !backup) {
                                                material.setDefaultEcpm(p.furionEcpm)
                                            }
                                            material.setRbParticipator(p.rbParticipator)
                                            loaderPool.add(material)
                                        }
                                    }
                                }
                            }
                        }
                        newCaches.addAll(loaderPool)
                        val controller: PlacementCacheController
                        // As on the SDK path, serial loading yields a sequential controller only
                        // for PRL requests; otherwise the regular controller is built.
                        if (backupConfig.serialLoad) {
                            if (request != null && request!!.getRequestType() == MtrRqTp.PRL) {
                                controller = SequentialRequest(adConfig, boost, expire, this, loaderPool, loaderPriority)
                            } else {
                                controller = PlacementCacheController(adConfig, priority, boost, expire, this, loaderPool, loaderPriority, useFurionECPM && !backup)
                            }
                        } else {
                            controller = PlacementCacheController(adConfig, priority, boost, expire, this, loaderPool, loaderPriority, useFurionECPM && !backup)
                        }
                        controller.setBackup(backup)
                        if (backup) {
                            newLoaders.add(controller)
                        } else {
                            newProloaders.add(controller)
                        }
                    }
                    // Version and head-bidding flag are recorded only after every group was built,
                    // so a failure part way through leaves them unchanged.
                    configVersion = backupConfig.adConfigId
                    autoCacheEnabled = useFurionECPM
                    saveConfigEvent(StringFog.decrypt(""))
                    loaders.forEach { it.release() }
                    loaders = ArrayList()
                    loaders.addAll(newProloaders)
                    loaders.addAll(newLoaders)
                    adCaches.removeAll(newCaches)
                    for (material in adCaches) {
                        material.destroy()
                    }
                    adCaches = CopyOnWriteArrayList(newCaches)
                    onConfigParsed(backupConfig)
                    // configPending is cleared only here, after a full successful rebuild.
                    configPending = false
                } catch (e: Throwable) {
                    e.printStackTrace()
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.warn(adConfig, StringFog.decrypt("") + e.message)
                    }
                    // Any exception while parsing or building clears every loader and sets
                    // configPending, so the next pass rebuilds.
                    clearAllLoaders()
                    saveConfigEvent(StringFog.decrypt(""))
                }
            } else {
                // With neither a config nor a backup, current loaders are kept but marked pending,
                // so nothing starts until a config arrives.
                configPending = true
                saveConfigEvent(StringFog.decrypt(""))
            }
        }
    }

    /**
     * Records the step name and placement, going to the internal channel when the placement is
     * marked internal.
     */
    private fun saveConfigEvent(node: String) {
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = node
        data[StringFog.decrypt("")] = adConfig.placementId
        if (adConfig.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
        }
    }

    companion object {
        /**
         * Separator shared by every instance and used by joinLoaderNames between controller names.
         */
        private var separator = StringFog.decrypt("")

        init {
            separator = StringFog.decrypt("")
        }
    }
}
