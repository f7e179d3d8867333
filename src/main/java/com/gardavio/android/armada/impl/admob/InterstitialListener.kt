/*
 * Forwards AdMob interstitial events to its material: opening counts as shown, leaving the app as
 * a click, and closing as a close. Load results are not handled here.
 */
package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

class InterstitialListener(private val material: InterstitialMaterial) : AdListener() {

    override fun onAdOpened() {
        super.onAdOpened()
        material.onSSPShown()
    }

    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
        material.onClick()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        material.onClose()
    }
}
