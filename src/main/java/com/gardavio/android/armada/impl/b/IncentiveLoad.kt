/*
 * Requests an AppLovin rewarded ad for mPlacement and reports the outcome through the LoadImpl
 * callbacks. requestMaterial mutes the SDK, runs SdkInitializer.init, creates the incentivized
 * interstitial and preloads it. On success the same interstitial object is wrapped in
 * IncentiveMaterial. On failure the SDK error code goes to onLoadFailed. Timeout is reported as
 * unsupported, and count is not used.
 */
package com.gardavio.android.armada.impl.b

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl

class IncentiveLoad(
    scopeId: Int, placement: String
) : LoadImpl(scopeId, placement) {
    override fun requestMaterial(context: Context, count: Int) {
        val sdk = AppLovinSdk.getInstance(context)

        // Muting is set before the interstitial is created and preloaded, so it is already in
        // place for this ad.
        sdk.settings.isMuted = true
        SdkInitializer.init()
        val incentiveAd = AppLovinIncentivizedInterstitial.create(mPlacement, sdk)

        incentiveAd.preload(object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd?) {
                onLoadSucceed(IncentiveMaterial(incentiveAd))
            }

            override fun failedToReceiveAd(errorCode: Int) {
                onLoadFailed(errorCode)
            }
        })
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getMaxTimeOutTime(): Long {
        return 0L
    }

    override fun onTimeOut() {
        //do nothing now
    }

    /**
     * This is the same SSP id that PopupLoad returns. The two AppLovin loaders differ only through
     * getLoaderType.
     */
    override fun getSspId(): Int = 20

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.alv
}
