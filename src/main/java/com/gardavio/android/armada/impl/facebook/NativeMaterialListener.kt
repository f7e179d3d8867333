/*
 * Relays clicks and logged impressions of a Facebook native ad to its material; the other
 * callbacks do nothing.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

class NativeMaterialListener(private val material: NativeMaterial) : NativeAdListener {

    override fun onMediaDownloaded(ad: Ad?) {
    }

    override fun onError(ad: Ad?, error: AdError?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    /**
     * For native ads, the logged impression is what counts as shown.
     */
    override fun onLoggingImpression(ad: Ad?) {
        material.onSSPShown()
    }
}
