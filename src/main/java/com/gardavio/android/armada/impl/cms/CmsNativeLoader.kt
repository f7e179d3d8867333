/*
 * Requests a native ad from the CMS ads SDK and turns the callback into LoadImpl results. The
 * request is built the same way as the interstitial one: the SDK is initialized, the placement is
 * set, Base64 extras are attached and a listener is registered before loadAd. The loaded callback
 * reports a price from its extra map and then either wraps the NativeAd in a CmsNativeMaterial or
 * fails the load. An error fails both the eCPM update and the load.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NativeLoader
import com.android.cms.ads.model.NativeAd
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl

class CmsNativeLoader(sspId: Int, sspPlacement: String) : LoadImpl(sspId, sspPlacement) {

    override fun getSspId(): Int {
        // Always reports 66, ignoring the constructor's sspId.
        return 66
    }

    override fun getMaxTimeOutTime(): Long {
        return 0L
    }

    override fun supportTimeOut() = false

    override fun onTimeOut() {
        //do nothing
    }

    /**
     * Enabled because the price arrives with the loaded callback.
     */
    override fun supportEcpmUpdate() = true

    override fun getLoaderType(): IMaterialLoaderType = EbLDTP.cms

    /**
     * 请求 CMS SSP 广告平台的原生广告
     *
     * @param context 上下文环境
     */

    override fun requestMaterial(context: Context, storeChannel: Int) {
        // Uses the campaign flag false and an empty map, so the extras still contain the flag.
        requestMaterial(context, storeChannel, false, HashMap())
    }

    /**
     * 请求 CMS SSP 广告平台的原生广告
     *
     * @param context 上下文环境
     */

    override fun requestMaterial(context: Context, storeChannel: Int, isAmberCampaign: Boolean, storeInfo: Map<String, String>?) {
        SdkInitializer.ensureInitialized()
        val loader = AdLoaderFactory.createNativeLoader()
        loader.setAdUnit(mPlacement)

        //透传额外参数
        val extra = ExtraParamsBuilder()
                .withAmberCampaign(isAmberCampaign)
                .withParams(storeInfo)
                .build()

        // build returns null when JSON fails; isEmpty screens that out before the !!.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra!!)
        }

        loader.setNativeAdListener(object : NativeLoader.NativeAdListener {

            override fun onNativeAdLoaded(ad: NativeAd?, extra: Map<String, String>?) {

                var rawEcpm = 0.0
                extra?.let {
                    rawEcpm = try {
                        // An absent key gives 0.0, and an unparsable value is logged and also
                        // becomes 0.0; for example "0.8" gives 0.8 and onEcpmUpdated(0.8).
                        it[StringFog.decrypt("")]?.toDouble() ?: 0.0
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0.0
                    }
                }

                if (rawEcpm > 0) {
                    onEcpmUpdated(rawEcpm)
                } else {
                    onEcpmUpdateFailed()
                }

                // A null ad turns this success callback into a load failure, after the eCPM
                // outcome has already been reported.
                if (ad != null) {
                    onLoadSucceed(CmsNativeMaterial(ad))
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onNativeAdError(error: AdError?) {
                onEcpmUpdateFailed()
                if (error != null) {
                    onLoadFailed(error.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }
        })

        loader.loadAd()

    }
}
