/*
 * Wraps a StripMaterial2 so that it can be shown as a popup. The constructor hands the strip's
 * slot, impl, expiry and sequence to PopupMaterial and copies its request metadata across. Extra
 * data, refresh state, listeners and the resume and pause calls all go to the strip, so the strip
 * remains the one holder of that state. Every showAsPopup overload funnels into the three-argument
 * version, which hands this wrapper to the global popup display.
 */
package com.gardavio.android.armada.core

import android.view.ViewGroup

import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.sdk.ArmadaManager

class PopupMaterial2(val strip: StripMaterial2) :
    PopupMaterial(strip.adSlot, strip.impl, strip.expireTime, strip.sequence), IStripMaterial {

    init {
        setRequestTime(strip.requestTime)
        setRequestType(strip.requestType)
        setLoaderType(strip.loaderType)
        setPlacementId(strip.placementId)
        setSspExtra(strip.sspExtra)
        // Impl callbacks are routed to the strip rather than to this wrapper, so strip load
        // results update the strip's own state.
        impl.setMaterialImplListener(strip)
    }

    override fun setExtraData(extraData: String?) {
        strip.setExtraData(extraData)
    }

    override fun getExtraData(): String? {
        return strip.getExtraData()
    }

    override fun isRefreshSuccess(): Boolean = strip.isRefreshSuccess()

    // ------- strip self -------
    override fun addStrip(parent: ViewGroup) {
        strip.addStrip(parent)
    }

    override fun resume() {
        strip.resume()
    }

    override fun pause() {
        strip.pause()
    }

    // ------- override parent methods -------
    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        strip.setOnMaterialClickListener(listener)
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        strip.setRefreshListener(listener)
    }

    // ------- override self methods -------
    override fun showAsPopup() {
        // The no-argument call resolves as showAsPopup(0), then showAsPopup(0, 0L), and finally
        // the three-argument version with 0, 0L and 0L.
        showAsPopup(0)
    }

    override fun showAsPopup(delayMillis: Int) {
        showAsPopup(delayMillis, 0L)
    }

    override fun showAsPopup(style: Int, showAutoDismissTipDelayMillis: Long) {
        showAsPopup(style, showAutoDismissTipDelayMillis, 0L)
    }

    override fun showAsPopup(
        style: Int,
        showAutoDismissTipDelayMillis: Long,
        showAutoDismissTipThreshold: Long
    ) {
        // 通过 IPopupDisplay 来显示弹窗
        ArmadaManager.sPopupDisplay?.apply {
            // Only this wrapper and null are passed to the display. When sPopupDisplay is null,
            // nothing is shown and strip.onShown is skipped.
            this.showAsPopup(this@PopupMaterial2, null)
            strip.onShown()
        }
    }

    override fun onShown() {
        strip.onShown()
    }
}
