/*
 * Holds the state of one load request for materialId: the caller's callback, counters, timing, and
 * a dataMap of metrics sent as one report. setTimeout sets the start time. The first onSourceReady
 * schedules timeoutTask for whatever time is left. notifySuccess and notifyFailure post the
 * callback on the main thread, drop it so it runs at most once, and cancel the timeout.
 * recordFinish, notifyFailure and release call reportData. After the first report, dataMap accepts
 * no more writes and later reports do nothing.
 */
package com.gardavio.android.armada.sdk

import android.os.Handler
import android.os.Looper
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.LoadMultiMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Lets the same class be referred to by a second name.
 */
internal typealias MaterialRequest = MaterialLoader

internal class MaterialLoader(private val materialId: Int) {

    private var callback: LoadMaterialCallBack? = null
    private var reported = false
    private var loaded = false
    private var showCount = 0
    private var requestIndex = 0
    private var clickCount = 0
    private var paused = false
    private var timeoutMs = 0L
    private var startTime = 0L
    private var released = false
    private var started = false
    private var idle: Boolean = true
    private var requestType: MtrRqTp = MtrRqTp.RT
    private var extras = hashMapOf<String, Any>()
    private val dataMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    /**
     * All callback calls and timeout tasks go through this handler, so they run on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Seeds every report with the material id and the config timestamp read at construction.
        dataMap[StringFog.decrypt("")] = materialId
        dataMap[StringFog.decrypt("")] =
            ArmadaManager.instance.getArmadaConfigVersionTimestamp(materialId)
    }

    internal fun getAdsSource() = ArmadaManager.instance.findAdsSource(materialId)

    internal fun setCallback(cb: LoadMaterialCallBack?) {
        callback = cb
    }

    internal fun getCallback() = callback

    internal fun paused(pause: Boolean) {
        paused = pause
    }

    internal fun isPaused() = paused

    internal fun getPaused() = paused

    internal fun setExtras(ex: HashMap<String, Any>) {
        extras = ex
    }

    internal fun getExtras() = extras

    internal fun setRequestType(rq: MtrRqTp) {
        requestType = rq
    }

    internal fun getRequestType() = requestType

    internal fun setIsIdle(idle: Boolean) {
        this.idle = idle
    }

    internal fun isIdle() = idle

    internal fun getIdle() = idle

    internal fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    internal fun isLoaded() = loaded

    /**
     * Also resets startTime, which every elapsed-time metric below is measured from.
     */
    internal fun setTimeout(timeout: Long) {
        timeoutMs = timeout
        startTime = TimeUtil.now()
        if (ArmadaManager.sDebugMode && timeout > 0) ArmadaLog.w(
            AdConfig2(materialId),
            StringFog.decrypt("") + timeout + StringFog.decrypt("")
        )
    }

    internal fun onSourceReady(reqIndex: Int) {
        // showCount rises on every call. Only the first call records reqIndex and may schedule the
        // timeout.
        showCount += 1
        if (!started) {
            requestIndex = reqIndex
            started = true
            // Example: timeoutMs=5000 and ready 1200 ms after setTimeout, so wait=3800 and the
            // task is posted. Ready after 6000 ms, or a timeout of 0, gives wait<=0 and nothing is
            // posted.
            val wait = timeoutMs - (TimeUtil.now() - startTime)
            if (wait > 0) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.w(
                        AdConfig2(materialId),
                        StringFog.decrypt("") + wait + StringFog.decrypt("")
                    )
                }
                mainHandler.postDelayed(timeoutTask, wait)
            }
        }
    }

    // Hands this loader back to its ads source once the remaining timeout has passed.
    private val timeoutTask = Runnable {
        // With no ads source found, the safe call skips it and the task does nothing.
        getAdsSource()?.onRequestRefreshed(this@MaterialLoader)
    }

    internal fun onClicked() {
        clickCount++
    }

    internal fun incrementClickCount() = onClicked()

    fun putData(key: String, value: Any) {
        // Writes after reportData has run are dropped, so the sent snapshot matches dataMap from
        // then on.
        if (!reported) dataMap[key] = value
    }

    /**
     * Stores result metrics only. Unlike recordFinish, it neither notifies the callback nor sends
     * the report.
     */
    internal fun recordResult(
        success: Boolean,
        rqCount: Int,
        loadCount: Int,
        failureCount: Int,
        firstRq: String
    ) {
        putData(StringFog.decrypt(""), success)
        putData(
            StringFog.decrypt(""),
            System.currentTimeMillis() - startTime
        )
        putData(StringFog.decrypt(""), rqCount)
        putData(StringFog.decrypt(""), loadCount)
        putData(StringFog.decrypt(""), failureCount)
        putData(StringFog.decrypt(""), firstRq)
    }

    internal fun recordFinish(
        success: Boolean,
        fromCache: Boolean,
        rqCount: Int,
        loadCount: Int,
        failureCount: Int,
        firstRq: String
    ) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.w(
                AdConfig2(materialId),
                StringFog.decrypt("")
            )
        }
        putData(StringFog.decrypt(""), success)
        putData(StringFog.decrypt(""), fromCache)
        putData(
            StringFog.decrypt(""),
            System.currentTimeMillis() - startTime
        )
        putData(StringFog.decrypt(""), rqCount)
        putData(StringFog.decrypt(""), loadCount)
        putData(StringFog.decrypt(""), failureCount)
        putData(StringFog.decrypt(""), firstRq)
        // Metrics are written before reportData runs so that they appear in the report.
        // notifySuccess sets loaded=true first, so the loaded metric is true.
        notifySuccess()
        reportData()
    }

    internal fun notifySuccess() {
        // idle and loaded change at once, while the callback runs later on the main thread. It is
        // nulled after use so a later notify cannot reach it again.
        idle = false
        mainHandler.post {
            callback?.onFinished()
            callback = null
            mainHandler.removeCallbacks(timeoutTask)
        }
        loaded = true
        val map = hashMapOf<String, Any>(StringFog.decrypt("") to materialId)
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
    }

    internal fun dispatchSuccess() = notifySuccess()

    internal fun dispatchFailure(cancel: Boolean) = notifyFailure(cancel)

    internal fun notifyLoaded() = notifyMoreMaterial()

    internal fun notifyFailure(cancel: Boolean) {
        val map = hashMapOf<String, Any>()
        map[StringFog.decrypt("")] = materialId
        val ec = ArmadaManager.instance.getMaterialErrorCode(materialId)
        map[StringFog.decrypt("")] = ec.errorCode
        // The config-specific code is added only when the material error code is MtrErCd.CFG.
        if (ec.errorCode == MtrErCd.CFG.errorCode) {
            map[StringFog.decrypt("")] = ArmadaManager.instance.getMaterialConfigErrorCode(materialId)
        }
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)

        idle = false
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.e(
                AdConfig2(materialId),
                StringFog.decrypt("")
            )
        }
        putData(
            StringFog.decrypt(""),
            System.currentTimeMillis() - startTime
        )
        mainHandler.post {
            callback?.onFailed()
            callback = null
            mainHandler.removeCallbacks(timeoutTask)
        }
        // Set before reportData, so a failed request reports loaded=false.
        loaded = false
        reportData()
    }

    internal fun notifyMoreMaterial() {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.e(
                AdConfig2(materialId),
                StringFog.decrypt("")
            )
        }
        mainHandler.post {
            // Only a LoadMultiMaterialCallBack is told about extra material; a plain callback gets
            // nothing here.
            if (callback != null && callback is LoadMultiMaterialCallBack) {
                (callback as LoadMultiMaterialCallBack?)?.onMoreMaterial()
            }
        }
    }

    private fun reportData() {
        if (reported) {
            return
        }
        putData(StringFog.decrypt(""), showCount)
        putData(StringFog.decrypt(""), clickCount)
        putData(StringFog.decrypt(""), requestIndex)
        putData(StringFog.decrypt(""), loaded)
        //check if screen is on.
        ArmadaManager.sHostContext?.let {
            val screenOn = DeviceUtil.isScreenOn(it)
            val keyguardLocked = DeviceUtil.isKeyguardLocked(it)
            putData(StringFog.decrypt(""), screenOn)
            putData(StringFog.decrypt(""), keyguardLocked)
        }

        // Set before sending, so a second call returns early and no later putData can change
        // dataMap.
        reported = true
        // Both branches send a HashMap copy, a snapshot taken at this moment.
        if (ArmadaManager.instance.isInternalSpace(materialId)) {
            ArmadaManager.sDataCollect?.recordInternalData(
                StringFog.decrypt(
                ""
            ), HashMap(dataMap))
        } else {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(
                ""
            ), HashMap(dataMap))
        }
    }

    internal fun release() {
        released = true
        // The callback is cleared on the main thread after this returns, so a callback already
        // posted may still run. The report is sent right away.
        Handler(Looper.getMainLooper()).post {
            callback = null
        }
        reportData()
    }
}
