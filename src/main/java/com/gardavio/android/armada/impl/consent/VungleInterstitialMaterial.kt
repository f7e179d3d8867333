/*
 * Plays a loaded Vungle interstitial placement muted and forwards the SDK's start and end events
 * as shown, click and close notifications. The owning loader's showing flag is reset on an ad end,
 * on an error for this placement, or when the placement turns out not to be playable, so the
 * loader can deliver again.
 */
package com.gardavio.android.armada.impl.consent

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * 关于Vungle插屏数据结构的详细介绍
 *
 */
class VungleInterstitialMaterial(placement: String,private val loader: VungleInterstitialLoader) : PopupMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_VUNGLE_INTERSTITIAL

    override fun showAsPopup(): Boolean {
        var shown = true

        try {
            // A thrown SDK exception is handled the same way as a placement that is not playable.
            shown = Vungle.canPlayAd(placement)
        } catch (e: Exception) {
            e.printStackTrace()
            shown = false
        }

        if (shown) {
            val config = AdConfig()
            config.setMuted(true)
            // The callback ignores events whose id differs from this placement.
            Vungle.playAd(placement, config, object : PlayAdCallback {
                override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
                    if (placement == id) {
                        loader.resetShowing()
                        if (isCTAClicked) {
                            onClick()
                        }
                        onClose()
                    }
                }

                override fun onAdStart(id: String?) {
                    if (placement == id) {
                        onSSPShown()
                    }
                }

                // An error only releases the loader; no close is reported.
                override fun onError(id: String?, throwable: VungleException?) {
                    if (placement == id) {
                        loader.resetShowing()
                    }
                }
            })
        } else {
            // Nothing will play, so the loader is released here rather than from the callback.
            loader.resetShowing()
        }

        // true means playAd was issued, not that the ad has started.
        return shown
    }

    override fun destroy() {

    }
}
