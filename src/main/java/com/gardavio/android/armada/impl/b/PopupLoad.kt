/*
 * Loads one AppLovin ad for the zone mPlacement and hands it to LoadImpl wrapped in PopupMaterial.
 * Like IncentiveLoad, it mutes the SDK, runs SdkInitializer.init first, turns timeout off and
 * returns SSP id 20. It differs in fetching a plain ad object through the ad service, not
 * preloading an interstitial, and in its loader type.
 */
package com.gardavio.android.armada.impl.b

import android.content.Context
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP

class PopupLoad(scopeId: Int, placement: String) : LoadImpl(scopeId, placement) {
    override fun requestMaterial(context: Context, count: Int) {
        val sdk = AppLovinSdk.getInstance(context)
        sdk.settings.isMuted = true
        SdkInitializer.init()
        AppLovinSdk.getInstance(context)
            .adService.loadNextAdForZoneId(mPlacement, object : AppLovinAdLoadListener {
                override fun adReceived(ad: AppLovinAd?) {
                    // A success callback that carries a null ad is treated as a failure. It is
                    // reported through the onLoadFailed overload that takes a string, not an error
                    // code.
                    if (ad != null) {
                        onLoadSucceed(PopupMaterial(ad))
                    } else {
                        onLoadFailed(StringFog.decrypt(""))
                    }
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

    override fun getSspId(): Int = 20

    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.alv
}
