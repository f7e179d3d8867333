/*
 * Coordinates a group of MaterialLoader instances for one placement. startLoad launches every
 * eligible loader, and a main-looper timeout of timeoutSeconds bounds the wait. Each loader
 * callback implemented here is posted back to the main looper, where it re-sorts the loaders and
 * checks their cached counts against threshold. The outcome goes to MaterialManager2 through
 * onLoaderReady, onLoaderFinished, onLoaderFailed or loadNextOrDispatch. While requireFill holds
 * and the timeout has not fired, a loader that is still requesting with nothing cached stops
 * counting and consumption at that loader. Callers read the cache through hasFilledRequest,
 * countAvailable, getFirstLoadedItem and loadItems, and release detaches listeners and cancels the
 * timeout.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.MaterialElementRegistry
import com.gardavio.android.armada.loader.MaterialLoader
import com.gardavio.android.armada.utility.ArmadaLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 管理单个广告位在SDK层面的缓存与加载策略。
 * 协调多个MaterialLoader的加载，直到缓存数量达到阈值或超时。
 */
open class PlacementCacheController(
    placement: AdConfig2,
    requireFill: Boolean,
    autoRequest: Boolean,
    val timeoutSeconds: Int,
    scheduler: MaterialManager2,
    requests: List<MaterialLoader>,
    private val threshold: Int,
    enableRecord: Boolean
) : MaterialLoader.LoadListener {

    var placement: AdConfig2 = placement
    /**
     * Cleared for good by scheduleReset. While it is true and forceLoad is false, the cache reads
     * wait on a requesting loader instead of skipping to later ones.
     */
    private var requireFill: Boolean = requireFill
    var scheduler: MaterialManager2 = scheduler
    /**
     * When false, signature returns null and computeAllReady no longer waits on eCPM flags.
     */
    private var recordEnabled: Boolean = enableRecord
    /**
     * Cleared by scheduleReset; this class never sets it to true.
     */
    var requesting = false
    /**
     * Set by startLoad and reported by isRequesting and isStarted; this class never clears it.
     */
    var loading = false
    /**
     * True from a startLoad that launched a loader until finishLoading, stopLoading, onNext or
     * release clears it. It blocks a second startLoad and gates the timeout task and the posted
     * resorts.
     */
    var active = false
    /**
     * Resorts replace this reference with a sorted copy, so a for loop already running keeps
     * iterating the list it started with.
     */
    var requests: CopyOnWriteArrayList<MaterialLoader> = CopyOnWriteArrayList()
    /**
     * Latches on the first markSelected so that reportReady runs at most once; nothing here resets
     * it.
     */
    private var selected = false
    /**
     * All posted work runs on the main looper, so the timeout task and the resorts never run at
     * the same time.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Timeout task posted by startLoad. It forces a final evaluation and, if the controller is
     * still active afterwards, lets the scheduler start its next loader while this one keeps
     * loading.
     */
    private val refreshTask = Runnable {
        if (active) {
            // From here on, requireFill no longer makes any check wait on a requesting loader.
            forceLoad = true
            val snapshot = ArrayList(this.requests)
            snapshot.sort()
            this.requests = CopyOnWriteArrayList(snapshot)
            evaluateLoad(advanceScheduler = false)
            reportStatsInternal()
        }
        // evaluateLoad may already have cleared active through finishLoading or stopLoading, which
        // skips this hand-off; notifyPartial leaves it set.
        if (active) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(
                    this.placement,
                    StringFog.decrypt("") + buildDescription() +
                        StringFog.decrypt("")
                )
            }
            this.scheduler.loadNextLoader(this)
        }
    }
    /**
     * Set only by the timeout task and never cleared in this class.
     */
    private var forceLoad = false
    /**
     * Index and log tag of the first loader found holding cache; -1 and empty until then.
     */
    var selectedIndex = -1
    var selectedPlacement: String = ""
    /**
     * Set by every markLast call. hasFilledRequest leaves the first filled loader here, and
     * evaluateLoad leaves the last filled one.
     */
    var lastIndex = -1
    var lastPlacement: String = ""

    init {
        this.requests = CopyOnWriteArrayList(requests)
        // Priorities follow the caller's list order, starting at 0; later sorts use the loaders'
        // natural ordering.
        requests.forEachIndexed { index, s -> s.setPriority(index) }
        requests.forEach { it.setAutoRequest(autoRequest) }
    }

    fun isRequesting(): Boolean = loading

    private var backup = false

    fun isBackup(): Boolean = backup

    fun setBackup(b: Boolean) {
        backup = b
    }

    fun getName(): String? = signature()

    fun hasMaterial(): Boolean = hasFilledRequest()

    /**
     * Reports active, which stays true through a partial fill.
     */
    fun isLoading(): Boolean = active

    fun isStarted(): Boolean = isRequesting()

    fun getReadyCount(): Int = countAvailable()

    /**
     * Returns selectedIndex, the position of the first filled loader, or -1.
     */
    fun getLoadDuration(): Int = selectedIndex

    fun getLoadedSource(): String = selectedPlacement

    /**
     * Returns lastIndex, set by markLast.
     */
    fun getResultCode(): Int = lastIndex

    fun getResultMessage(): String = lastPlacement

    fun peekMaterial(): BaseMaterial? = getFirstLoadedItem()

    fun fetchMaterials(context: Context, limit: Int, registry: MaterialElementRegistry, filter: RecentMaterialFilter): List<BaseMaterial> =
        loadItems(context, limit, registry, filter)

    /**
     * Posts scheduleReset, which drops the requireFill wait and re-evaluates with advance set.
     */
    fun refresh() = scheduleReset()

    open fun onStart() {}

    open fun onRelease() {}

    open fun onCancel() {}

    // Continues the controller chain once this controller has nothing more to load.
    open fun onNext() {
        // Default non-advancing path of stopLoading. An override takes over clearing active and
        // notifying the scheduler.
        active = false
        scheduler.loadNextOrDispatch(this, false)
    }

    fun getRequestCount(): Int = requests.size

    /**
     * Entries follow the sorted order. Each entry is type name, placement or ad id, and eCPM
     * joined by FIELD_SEPARATOR, with ENTRY_SEPARATOR only between entries, so two loaders give
     * type1 F id1 F ecpm1 E type2 F id2 F ecpm2.
     */
    fun signature(): String? {
        if (!recordEnabled) {
            return null
        }
        val snapshot = ArrayList(requests)
        snapshot.sort()
        return buildString {
            snapshot.forEachIndexed { index, item ->
                append(item.loaderType2.typeName)
                append(FIELD_SEPARATOR)
                append(item.getPlacementOrAdIdOrNorFill())
                append(FIELD_SEPARATOR)
                append(item.ecpm.toString())
                if (index < snapshot.size - 1) {
                    append(ENTRY_SEPARATOR)
                }
            }
        }
    }

    fun load(context: Context, force: Boolean) {
        startLoad(context, force, MtrRqTp.RT, null)
    }

    open fun startLoad(context: Context, force: Boolean, requestType: MtrRqTp, options: Map<String, Any>?) {
        // A call made while active is ignored, so the loaders are never launched twice and the
        // timeout is not reset.
        if (active) {
            return
        }
        active = true
        loading = true
        var started = 0
        val iterator = requests
        for (item in iterator) {
            // A loader is skipped when its type cannot work, when notMetCondition gives a reason,
            // or on a forced load when it is disabled. Only the loaders that remain get this
            // controller as listener.
            if (!item.loaderType2.canWork()) {
                continue
            }
            val skipReason = item.notMetCondition
            if (skipReason != null) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.warn(
                        placement,
                        item.getLogTag() + StringFog.decrypt("") + skipReason
                    )
                }
                continue
            }
            if (force && !item.enabled) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.warn(
                        placement,
                        item.getLogTag() + StringFog.decrypt("")
                    )
                }
                continue
            }
            started++
            item.setListener(this)
            item.startLoad(context, requestType, force, options)
        }
        // Any earlier timeout is removed first. The Long multiplication keeps a large
        // timeoutSeconds from overflowing Int.
        handler.removeCallbacks(refreshTask)
        if (started > 0) {
            handler.postDelayed(refreshTask, timeoutSeconds * 1000L)
        } else {
            // When no loader started, the controller goes inactive at once and the scheduler moves
            // on without advancing.
            active = false
            scheduler.loadNextOrDispatch(this, false)
        }
    }

    fun hasFilledRequest(): Boolean {
        for (index in requests.indices) {
            val item = requests[index]
            // A higher-ordered loader that is requesting with nothing cached blocks the answer.
            // With A requesting and empty and B holding 2, this returns false until the timeout
            // sets forceLoad, then true with lastIndex 1.
            if (item.isLoading && item.cachedCount == 0 && requireFill && !forceLoad) {
                CacheStateRecorder.recordStatus(placement.id, CacheStateRecorder.CacheStatus.CACHE_STATUS_REQUESTING)
                return false
            }
            if (item.cachedCount > 0) {
                markLast(item, index)
                CacheStateRecorder.recordStatus(placement.id, CacheStateRecorder.CacheStatus.CACHE_STATUS_SUCCESS)
                return true
            }
        }
        // With no cache anywhere it returns false and records no status.
        return false
    }

    /**
     * Also returns null when the peekMaterial of every filled loader gives null.
     */
    fun getFirstLoadedItem(): BaseMaterial? {
        if (!hasFilledRequest()) {
            return null
        }
        return requests.asSequence()
            .filter { it.cachedCount > 0 }
            .mapNotNull { it.peekMaterial() }
            .firstOrNull()
    }

    fun countAvailable(): Int {
        var total = 0
        requests.forEach { loader ->
            total += loader.cachedCount
            // Counting stops after the first requesting loader, which is itself included. With A
            // holding 1, B requesting with 2 and C holding 3, the result is 3 while requireFill
            // holds and 6 after the timeout.
            if (loader.isLoading && requireFill && !forceLoad) {
                return total
            }
        }
        return total
    }

    fun loadItems(context: Context, limit: Int, registry: MaterialElementRegistry, filter: RecentMaterialFilter): List<BaseMaterial> {
        val collected = ArrayList<BaseMaterial>()
        var waiting = false
        var acquired = 0
        for (loader in requests) {
            // This first pass only decides whether to wait, stopping at a requesting empty loader
            // reached before limit is covered. With limit 2, A holding 2 then B requesting and
            // empty collects normally; A holding 1, B requesting and empty, then C holding 3
            // returns an empty list.
            if (loader.isLoading && loader.cachedCount == 0 && requireFill && !forceLoad) {
                waiting = true
                break
            }
            if (loader.cachedCount <= 0) {
                continue
            }
            acquired += loader.cachedCount
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(
                    placement,
                    StringFog.decrypt("") +
                        limit +
                        StringFog.decrypt("") +
                        loader.getLogTag()
                )
            }
            if (acquired >= limit) {
                break
            }
        }
        val shouldCollect = !waiting
        if (shouldCollect) {
            val size = requests.size
            for (index in 0 until size) {
                val loader = requests[index]
                if (loader.cachedCount > 0) {
                    // Each loader is asked only for the remainder, limit minus what has already
                    // been collected.
                    val items = loader.pollMaterials(context, limit - collected.size, filter)
                    items.forEach { material ->
                        registry.applyElements(loader, material)
                        // sspType carries the loader count, and sspSubType this loader's position
                        // in the current order.
                        material.sspType = size
                        material.sspSubType = index
                        material.requestSource = loader.getLogTag()
                    }
                    collected.addAll(items)
                }
                if (collected.size >= limit) {
                    break
                }
            }
        }
        return collected
    }

    /**
     * Every listener callback funnels into the same posted resort and recheck.
     */
    override fun onLoadSuccess() {
        scheduleResort()
    }

    override fun onLoadFailure() {
        scheduleResort()
    }

    override fun onEcpmUpdated2() {
        scheduleResort()
    }

    override fun onEcpmUpdateFailed2() {
        scheduleResort()
    }

    override fun onRequestStart() {
        scheduleResort()
    }

    fun scheduleReset() {
        // requireFill stays false afterwards, so later checks use evaluateLoad and no longer wait
        // on requesting loaders.
        handler.post {
            requireFill = false
            requesting = false
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.warn(
                    placement,
                    buildDescription() + StringFog.decrypt("")
                )
            }
            evaluateLoad(advanceScheduler = true)
        }
    }

    /**
     * Reached only through the first markSelected, so the scheduler hears onLoaderReady once per
     * controller.
     */
    private fun reportReady() {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.error(
                placement,
                StringFog.decrypt("") +
                    buildDescription() + StringFog.decrypt("")
            )
        }
        scheduler.onLoaderReady(this)
    }

    /**
     * Called when the cache is below threshold and nothing is requesting. With advance set, the
     * scheduler is told directly; without it, the overridable onNext decides.
     */
    private fun stopLoading(advance: Boolean) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.error(
                placement,
                StringFog.decrypt("") +
                    buildDescription() + StringFog.decrypt("")
            )
        }
        handler.removeCallbacks(refreshTask)
        if (advance) {
            active = false
            scheduler.loadNextOrDispatch(this, advance)
        } else {
            onNext()
        }
    }

    /**
     * Called when threshold is reached. It cancels the timeout, goes inactive and reports through
     * the scheduler's onLoaderFailed with the advance flag.
     */
    private fun finishLoading(advance: Boolean) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.warn(
                placement,
                StringFog.decrypt("") + buildDescription() + StringFog.decrypt("")
            )
        }
        active = false
        handler.removeCallbacks(refreshTask)
        scheduler.onLoaderFailed(this, advance)
    }

    /**
     * Called when some cache exists but loaders are still requesting. active and the timeout stay
     * in place, so a later callback or the timeout can still end the run.
     */
    private fun notifyPartial(advance: Boolean) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.warn(
                placement,
                StringFog.decrypt("") + buildDescription() + StringFog.decrypt("")
            )
        }
        scheduler.onLoaderFinished(this, advance)
    }

    /**
     * Resorts that are already posted find active false and do nothing.
     */
    fun release() {
        requests.forEach { it.setListener(null) }
        handler.removeCallbacks(refreshTask)
        active = false
    }

    private fun buildCacheKey(): String {
        val identifier = placement.id.toString()
        return identifier + StringFog.decrypt("") + scheduler.configVersion
    }

    /**
     * The recheck waits until every loader has its eCPM, unless the timeout has already forced
     * loading. requireFill then chooses the ordered dispatchFill over the plain total in
     * evaluateLoad.
     */
    private fun scheduleResort() {
        handler.post {
            if (!active) {
                return@post
            }
            if (forceLoad || computeAllReady()) {
                val snapshot = ArrayList(requests)
                snapshot.sort()
                requests = CopyOnWriteArrayList(snapshot)
                if (requireFill && !forceLoad) {
                    dispatchFill()
                } else {
                    evaluateLoad(advanceScheduler = false)
                }
            }
        }
    }

    /**
     * With recording off, eCPM is not awaited; otherwise any loader still waiting on its eCPM flag
     * returns false.
     */
    private fun computeAllReady(): Boolean {
        if (!recordEnabled) {
            return true
        }
        requests.forEach { loader ->
            if (loader.isWaitingEcpmFlag()) {
                return false
            }
        }
        return true
    }

    private fun markSelected(loader: MaterialLoader, index: Int) {
        if (!selected) {
            selected = true
            selectedIndex = index
            selectedPlacement = loader.getLogTag()
            reportReady()
        }
    }

    private fun markLast(loader: MaterialLoader, index: Int) {
        lastPlacement = loader.getLogTag()
        lastIndex = index
    }

    /**
     * Sums the cache over all loaders regardless of order. With threshold 3, holdings of 2 and 1
     * finish; 2 plus an empty requesting loader reports partial; nothing cached and nothing
     * requesting stops; nothing cached but something requesting waits silently. A threshold of 0
     * always finishes.
     */
    private fun evaluateLoad(advanceScheduler: Boolean) {
        var total = 0
        var loading = false
        requests.forEachIndexed { index, loader ->
            if (loader.cachedCount > 0) {
                markSelected(loader, index)
                markLast(loader, index)
                total += loader.cachedCount
            } else if (loader.isLoading) {
                loading = true
            }
        }
        when {
            total >= threshold -> {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.info(
                        placement,
                        total.toString() + StringFog.decrypt("")
                    )
                }
                finishLoading(advanceScheduler)
            }

            !loading -> {
                stopLoading(advanceScheduler)
            }

            else -> {
                if (total > 0) {
                    notifyPartial(advanceScheduler)
                }
            }
        }
    }

    /**
     * Walks the loaders in sorted order while halted is true, skipping empty idle ones. It stops
     * at the first requesting loader or once the running sum reaches threshold.
     */
    private fun dispatchFill() {
        var accumulated = 0
        var waiting = false
        var halted = true
        requests.forEachIndexed { index, loader ->
            if (!halted) {
                return@forEachIndexed
            }
            if (loader.isLoading) {
                // The requesting loader's own cache is still added, but waiting wins below. With
                // threshold 2 and a first loader requesting while holding 3, the result is
                // partial, not finished.
                accumulated += loader.cachedCount
                waiting = true
                halted = false
                return@forEachIndexed
            }
            if (loader.cachedCount <= 0) {
                return@forEachIndexed
            }
            markSelected(loader, index)
            markLast(loader, index)
            accumulated += loader.cachedCount
            // With threshold 2, holdings of 1, an empty idle loader and 1 reach 2 and finish.
            // Holdings of 1, a requesting empty loader and 5 stop at the second loader and report
            // partial.
            if (accumulated < threshold) {
                return@forEachIndexed
            }
            halted = false
        }
        // This second pass lets a filled loader past the stopping point become the selected one if
        // none was chosen yet.
        requests.forEachIndexed { index, loader ->
            if (loader.cachedCount > 0) {
                markSelected(loader, index)
            }
        }
        when {
            waiting -> {
                if (accumulated > 0) {
                    // Waiting with nothing accumulated reports nothing and keeps the timeout
                    // running.
                    notifyPartial(advance = false)
                }
            }

            accumulated >= threshold -> {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.instance.info(
                        placement,
                        accumulated.toString() + StringFog.decrypt("")
                    )
                }
                finishLoading(advance = false)
            }

            else -> {
                stopLoading(advance = false)
            }
        }
    }

    /**
     * Builds log text only: the loader tags separated by spaces.
     */
    private fun buildDescription(): String {
        var description = StringFog.decrypt("")
        requests.forEach { item ->
            description += " " + item.getLogTag()
        }
        return description + StringFog.decrypt("")
    }

    private fun reportStatsInternal() {
        var total = 0
        var loadingFlag = false
        // loadingFlag records whether a requesting loader comes before the first filled idle
        // loader, and loaderTypes lists the type names of those requesting loaders.
        var allEmpty = true
        val loaderTypes = ArrayList<String>()
        requests.forEach { loader ->
            total += loader.cachedCount
            if (loader.isLoading && allEmpty) {
                loadingFlag = true
                loaderTypes += (loader.loaderType2.typeName)
            } else if (loader.cachedCount > 0) {
                allEmpty = false
            }
        }
        // Nothing is recorded when sDataCollect is null. The first boolean also requires that no
        // requesting loader comes before the first filled idle loader; the second requires only
        // the threshold.
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""),
            mapOf(
                StringFog.decrypt("") to placement.id,
                StringFog.decrypt("") to threshold,
                StringFog.decrypt("") to timeoutSeconds,
                StringFog.decrypt("") to requests.size,
                StringFog.decrypt("") to total,
                StringFog.decrypt("") to (!loadingFlag && total >= threshold),
                StringFog.decrypt("") to (total >= threshold),
                StringFog.decrypt("") to loaderTypes.toString()
            )
        )
    }

    companion object {
        /**
         * These separate the fields and entries in signature and are assigned once in the
         * companion init.
         */
        private var FIELD_SEPARATOR: String = ""
        private var ENTRY_SEPARATOR: String = ""

        init {
            FIELD_SEPARATOR = StringFog.decrypt("")
            ENTRY_SEPARATOR = StringFog.decrypt("")
        }
    }
}
