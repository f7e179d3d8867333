package com.gardavio.android.armada.impl.mopub

import android.view.View
import com.mopub.nativeads.NativeAd

/**
 * Relays MoPub native impressions as shown and native clicks as clicks to its material.
 */
class NativeEventListener(private val material: MoPubNativeMaterial) : NativeAd.MoPubNativeEventListener {

    override fun onImpression(view: View?) {
        material.onSSPShown()
    }

    override fun onClick(view: View?) {
        material.onClick()
    }
}
