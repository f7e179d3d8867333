/*
 * Shows a loaded AppLovin ad as an interstitial built against the host context from
 * ArmadaInitializer. Each showAsPopup call creates a new interstitial. It registers display, hide
 * and click listeners that forward to onSSPShown, onClose and onClick, then renders the stored ad.
 * By default a loaded ad counts as valid for one day.
 */
package com.gardavio.android.armada.impl.b

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PopupMaterialImpl

class PopupMaterial(
    private val ad: AppLovinAd
) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_APPLOVIN_POPUP
    }

    override fun getDefaultExpireTime(): Long {
        // 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
        return 24L * 60 * 60 * 1000
    }

    override fun showAsPopup(): Boolean {
        // showAsPopup receives no context, so the interstitial is built on the host context kept
        // by ArmadaInitializer.
        val host = ArmadaInitializer.hostContext
        val interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(host), host)
        interstitialAd.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(appLovinAd: AppLovinAd?) {
                onSSPShown()
            }

            override fun adHidden(appLovinAd: AppLovinAd?) {
                onClose()
            }
        })
        interstitialAd.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(appLovinAd: AppLovinAd?) {
                onClick()
            }
        })
        // Both listeners are set before showAndRender so that no display or click event is missed.
        // Only an exception gives false. A normal return gives true, while the actual display is
        // reported later through adDisplayed.
        return try {
            interstitialAd.showAndRender(ad)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun destroy() {

    }
}
