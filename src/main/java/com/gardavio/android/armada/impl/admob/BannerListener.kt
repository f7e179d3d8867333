package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

/**
 * Listens to the banner after its first load: reports the refreshes and the clicks.
 */
class BannerListener(private val material: AdmobStripMaterial) : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        material.onStripLoaded()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        material.onStripFailed(errorCode.toString())
    }

    override fun onAdOpened() {
        super.onAdOpened()
        material.onClick()
    }
}
