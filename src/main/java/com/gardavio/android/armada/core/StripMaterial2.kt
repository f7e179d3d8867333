/*
 * Drives a strip ad. The class casts its impl to StripMaterialImpl and registers itself as that
 * impl's listener, so load results update loadSuccess and are forwarded to any
 * StripRefreshListener. addStrip puts the ad view into a parent, records the hash of the hosting
 * Activity and reports the outcome. It then creates the impression observer and attaches the view.
 * The recorded hash doubles as the priority, which shouldReportImpression compares against the
 * impression tracker state.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.IStripMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionTracker
import com.gardavio.android.armada.utility.ArmadaLog

class StripMaterial2(ad: AdConfig2, impl: MaterialImpl, time: Long, index: Int) :
    BaseMaterial(ad, impl, time, index), IStripMaterial, IStripMaterialImplListener {

    /**
     * Stays 0 until addStrip finds an Activity; a value of 0 never matches in
     * shouldReportImpression because of its non-zero checks.
     */
    private var activityHash = 0
    private var refreshListener: StripRefreshListener? = null
    /**
     * Starts true, so isRefreshSuccess returns true before any load callback arrives.
     */
    private var loadSuccess = true
    /**
     * Built on the first getHandler call; the synchronized lazy guarantees that concurrent first
     * calls create only one main-looper Handler.
     */
    private val handlerLazy: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Handler(Looper.getMainLooper()) }

    private val impl2: StripMaterialImpl

    init {
        // Throws ClassCastException if the impl passed to the constructor is not a
        // StripMaterialImpl.
        impl2 = impl as StripMaterialImpl
        impl2.setStripMaterialImplListener(this)
    }

    override fun getPriority(): Int {
        return activityHash
    }

    override fun isRefreshSuccess(): Boolean = loadSuccess

    override fun addStrip(parent: ViewGroup) {
        materialRecord?.setAdView(impl2.getAdView())
        recordActivity(parent)
        val result = impl2.addStrip(parent)
        // Exposure is marked only after a successful add, while reportAvailable runs in both
        // cases.
        if (result) markExposed(false)
        reportAvailable()
        if (result) {
            reportRequested()
        } else {
            // 渲染失败，上报错误码
            val contentMap = HashMap<String, Any?>()
            // The failure record carries the slot id, the SF error code and the placement id (an
            // empty string when null), and it is sent only if sDataCollect is set.
            contentMap[StringFog.decrypt("")] = adSlot.slotId
            contentMap[StringFog.decrypt("")] = MtrErCd.SF.getErrorCode()
            contentMap[StringFog.decrypt("")] = placementId ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), contentMap)
        }
        // The impression observer and view attachment run whether or not the add succeeded.
        createImpressionObserver()
        attachView(parent)
    }

    override fun resume() {
        impl2.resume()
    }

    override fun pause() {
        impl2.pause()
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        refreshListener = listener
    }

    override fun stripLoaded() {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.i(adSlot, StringFog.decrypt(""))
        }
        loadSuccess = true
        refreshListener?.onStripLoaded()
    }

    override fun stripFailed(error: String) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.i(adSlot, StringFog.decrypt("") + error)
        }
        loadSuccess = false
        refreshListener?.onStripFailed(error)
    }

    /**
     * Unwraps only one ContextWrapper level. An Activity wrapped once is found, but one wrapped
     * twice leaves activityHash at its previous value.
     */
    private fun recordActivity(view: View) {
        var context = view.context
        if (context is Activity) {
            activityHash = context.hashCode()
        } else if (context is ContextWrapper) {
            context = context.baseContext
            if (context is Activity) {
                activityHash = context.hashCode()
            }
        }
    }

    override fun shouldReportImpression(state: ImpressionTracker.State): Boolean {
        // For example, with activityHash 42 and state sessionStart 42, pausedHash 0, the record is
        // marked loaded and saved, yet the method returns false; the return value depends only on
        // pausedHash.
        if (state.sessionStart != 0 && state.sessionStart == getPriority()) {
            // 直接将 record 的 close 置位
            impressionObserver?.apply {
                record.loaded = true
                ImpressionStore.getInstance().save(record)
            }
        }
        return state.pausedHash != 0 && state.pausedHash == getPriority()
    }

    protected fun getHandler(): Handler {
        return handlerLazy
    }
}
