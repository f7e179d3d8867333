/*
 * Wraps an AdMob interstitial as a popup material.
 */
package com.gardavio.android.armada.impl.admob

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.google.android.gms.ads.InterstitialAd

class InterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_POPUP
    }

    /**
     * Shows only when the ad reports loaded, and returns false otherwise so the caller knows
     * nothing appeared.
     */
    override fun showAsPopup(): Boolean {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            return true
        }
        return false
    }

    override fun destroy() {
    }
}
