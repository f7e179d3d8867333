/*
 * Wraps a MoPub interstitial as a popup material. At construction it installs its own listener,
 * which routes shown, click and dismiss to the material's callbacks. The load and failure
 * callbacks do nothing.
 */
package com.gardavio.android.armada.impl.mopub

import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MoPubInterstitialMaterial(private val interstitial: MoPubInterstitial) : PopupMaterialImpl() {

    init {
        // Setting this listener replaces any listener the interstitial already had.
        interstitial.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(ad: MoPubInterstitial?) {
            }

            override fun onInterstitialFailed(ad: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            }

            override fun onInterstitialShown(ad: MoPubInterstitial?) {
                onSSPShown()
            }

            override fun onInterstitialClicked(ad: MoPubInterstitial?) {
                onClick()
            }

            override fun onInterstitialDismissed(ad: MoPubInterstitial?) {
                onClose()
            }
        }
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_MOPUB_POPUP
    }

    /**
     * The ready check guards show(), and the SDK's boolean result is returned.
     */
    override fun showAsPopup(): Boolean {
        if (interstitial.isReady) {
            return interstitial.show()
        }
        return false
    }

    override fun destroy() {
        // Teardown is posted to the main looper, so it runs on the main thread whatever thread
        // calls destroy. The listener is cleared first, so no callback reaches the destroyed
        // interstitial's material.
        Handler(Looper.getMainLooper()).post {
            interstitial.interstitialAdListener = null
            interstitial.destroy()
        }
    }
}
