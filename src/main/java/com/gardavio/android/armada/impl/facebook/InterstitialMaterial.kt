/*
 * Wraps a Facebook interstitial as a popup material. Showing reports the SDK's own result.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.InterstitialAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl

class InterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_POPUP
    }

    override fun showAsPopup(): Boolean {
        if (interstitialAd.isAdLoaded) {
            // Returns the SDK's result, so a show that fails reports false.
            return interstitialAd.show()
        }
        return false
    }

    override fun destroy() {
        // The listener is detached before destroy, so no later event reaches this material.
        interstitialAd.setAdListener(null)
        interstitialAd.destroy()
    }
}
