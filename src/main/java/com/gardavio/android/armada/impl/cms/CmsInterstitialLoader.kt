/*
 * Requests an interstitial ad from the CMS ads SDK for one placement and reports the outcome to
 * the LoadImpl base. requestMaterial makes sure the SDK is initialized, creates a loader, attaches
 * the Base64 extras from ExtraParamsBuilder, registers a listener and only then calls loadAd. A
 * successful load first reports a price read from the callback's extra map, then wraps the loader
 * in a CmsInterstitialMaterial, which swaps in its own listener. An error fails the eCPM update
 * first and then the load.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.InterstitialLoader
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP

class CmsInterstitialLoader(sspId: Int, sspPlacement: String) : LoadImpl(sspId, sspPlacement) {

    override fun getSspId(): Int {
        // Always reports 66, whatever sspId the constructor received.
        return 66
    }

    /**
     * The price is only known once the load callback arrives, so eCPM updates are enabled.
     */
    override fun supportEcpmUpdate() = true

    override fun getMaxTimeOutTime(): Long {
        return 0L
    }

    /**
     * Timeouts are turned off here, which matches the zero maximum and the empty onTimeOut.
     */
    override fun supportTimeOut() = false

    override fun onTimeOut() {
        //do nothing
    }

    override fun getLoaderType(): IMaterialLoaderType = popupLoaderType()

    fun popupLoaderType(): PpLDTP = PpLDTP.cms

    override fun requestMaterial(context: Context, storeChannel: Int) {
        // Delegates with the campaign flag off and an empty map, so the extras still carry the
        // flag set to false.
        requestMaterial(context, storeChannel, false, HashMap())
    }

    override fun requestMaterial(context: Context, storeChannel: Int, amberCampaign: Boolean, params: Map<String, String>?) {
        SdkInitializer.ensureInitialized()

        val loader = AdLoaderFactory.createInterstitialLoader()
        loader.setAdUnit(mPlacement)

        //透传额外参数
        val extra = ExtraParamsBuilder()
                .withAmberCampaign(amberCampaign)
                .withParams(params)
                .build()
        // isEmpty also covers the null that build returns on a JSON failure, so the !! below never
        // sees null.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra!!)
        }

        loader.setInterstitialListener(object : InterstitialLoader.InterstitialAdListener {
            override fun onInterstitialLoaded(extra: MutableMap<String, String>?) {
                var rawEcpm = 0.0
                extra?.let {
                    // A missing key gives 0.0, and a non-numeric value is logged and also becomes
                    // 0.0; for example "1.25" becomes 1.25 and leads to onEcpmUpdated(1.25).
                    rawEcpm = try {
                        it[StringFog.decrypt("")]?.toDouble() ?: 0.0
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0.0
                    }
                }

                // A price of zero or below counts as a failed update, but the load below still
                // succeeds.
                if (rawEcpm > 0) {
                    onEcpmUpdated(rawEcpm)
                } else {
                    onEcpmUpdateFailed()
                }

                onLoadSucceed(CmsInterstitialMaterial(loader))
            }

            override fun onInterstitialLoadError(error: AdError?) {
                onEcpmUpdateFailed()
                if (error != null) {
                    onLoadFailed(error.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onInterstitialClicked() {

            }

            override fun onInterstitialClosed() {

            }
        })

        loader.loadAd()
    }

}
