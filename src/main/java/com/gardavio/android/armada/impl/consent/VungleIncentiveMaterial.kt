/*
 * Wraps a loaded Vungle rewarded placement. show() asks the SDK to play it, and one shared
 * PlayAdCallback turns the SDK's start and end events into the material's shown, reward, dismiss,
 * click and close notifications. Events for other placement ids are ignored.
 */
package com.gardavio.android.armada.impl.consent

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * 关于Vungle激励数据结构的详细介绍
 *
 */
class VungleIncentiveMaterial(private val loader: VungleLoader,placement: String) : IncentiveMaterialImpl() {

    private val callback = object : PlayAdCallback {
        override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
            if (placement == id) {
                // Clearing the loader's showing flag lets its next requestMaterial deliver a fresh
                // material for this placement.
                loader.resetShowing()
                // A CTA click earns the reward even when the video was not watched to the end.
                if(completed || isCTAClicked){
                    onRewarded(0f,"")
                }else {
                    onDismiss()
                }
                if (isCTAClicked) onClick()
                onClose()
            }
        }

        override fun onAdStart(id: String?) {
            if (placement == id) {
                onSSPShown()
            }
        }

        override fun onError(id: String?, throwable: VungleException?) {

        }
    }

    override fun show(context: Context): Boolean {
        try {
            // When the placement is not playable or the SDK throws, false is returned and no
            // callback follows.
            if (Vungle.canPlayAd(placement)) {
                Vungle.playAd(placement, AdConfig(), callback)
                return true
            }
        } catch (e: Exception) {

        }
        return false
    }

    override fun destroy() {

    }

    /**
     * The material never expires on its own.
     */
    override fun getDefaultExpireTime(): Long = Long.MAX_VALUE

    override fun getMaterialType(): Int = MaterialType.TYPE_VUNGLE_INCENTIVE
}
