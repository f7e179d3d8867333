/*
 * Relays Facebook interstitial display, click and dismiss events to its material. The load, error
 * and impression-logging callbacks do nothing.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

class InterstitialMaterialListener(private val material: InterstitialMaterial) : InterstitialAdListener {

    override fun onError(ad: Ad?, error: AdError?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    /**
     * Display, not the logged impression, is what marks this material as shown.
     */
    override fun onInterstitialDisplayed(ad: Ad?) {
        material.onSSPShown()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        material.onClose()
    }
}
