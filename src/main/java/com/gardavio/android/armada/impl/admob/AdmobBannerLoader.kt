/*
 * Loads one AdMob banner for a placement and passes it to the StrategyLoader base as an
 * AdmobStripMaterial. requestMaterial asks ConsentManager for consent and replaces any earlier
 * AdView. It then builds an AdRequest with the optional test device and the personalization
 * setting, picks the size from the strategy and starts loading. The anonymous AdListener reports a
 * failure, or on load calls buildMaterial, which hands the view to the material and clears the
 * field so this loader no longer owns it. Timeouts are switched off, so the outcome comes only
 * from the listener or a caught throwable.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.StrategyLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdmobBannerLoader(reqId: Int, placement: String, strategy: StrS?) : StrategyLoader(reqId, placement, strategy) {
    /**
     * Holds the view only while a load is pending; buildMaterial sets it back to null once a
     * material has taken the view.
     */
    private var bannerView: AdView? = null

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.am
    }


    override fun getSspId(): Int {
        return 4
    }

    override fun onTimeOut() {

    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }


    /**
     * Thin forwarders to the loader's own methods, called from the listener below with
     * this@AdmobBannerLoader.
     */
    companion object {
        private fun notifyLoadFailed(loader: AdmobBannerLoader, errorCode: Int) {
            loader.onLoadFailed(errorCode)
        }

        private fun notifyLoadFailed(loader: AdmobBannerLoader, errorMsg: String) {
            loader.onLoadFailed(errorMsg)
        }

        private fun logErrorCode(loader: AdmobBannerLoader, reason: String, errorCode: Int) {
            loader.recordErrorCode(reason, errorCode)
        }
        private fun notifyLoadSucceed(loader: AdmobBannerLoader, material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }

        private fun getBannerMaterial(loader: AdmobBannerLoader): AdmobStripMaterial? {
            return loader.buildMaterial()
        }
    }

    override fun requestMaterial(context: Context, requestId: Int) {
        ConsentManager.requestConsent(mPlacement)
        // A repeated request destroys the pending view first, so each loader has at most one live
        // AdView; a view already handed to a material was nulled here and is left alone.
        if (bannerView != null) {
            bannerView!!.destroy()
        }

        bannerView = AdView(context)

        val builder = AdRequest.Builder()

        // The test device is added only when ArmadaInitializer.admobDeviceId is neither null nor
        // empty.
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            builder.addTestDevice(ArmadaInitializer.admobDeviceId)
        }

        ConsentManager.applyPersonalization(builder)



        val adRequest = builder.build()

        bannerView!!.adUnitId = mPlacement
        // SMART_BANNER stays for a null strategy and for any strategy other than Banner or
        // Rectangle; for example StrS.Rectangle gives MEDIUM_RECTANGLE.
        var size = AdSize.SMART_BANNER
        if (strategy != null) {
            if (strategy == StrS.Banner) {
                size = AdSize.BANNER
            } else if (strategy == StrS.Rectangle) {
                size = AdSize.MEDIUM_RECTANGLE
            }
        }

        bannerView!!.adSize = size
        bannerView!!.adListener = object : AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()

            }

            override fun onAdClosed() {
                super.onAdClosed()

            }

            override fun onAdOpened() {
                super.onAdOpened()

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // The failure is reported to the base before the error code is recorded.
                notifyLoadFailed(this@AdmobBannerLoader, errorCode)
                logErrorCode(this@AdmobBannerLoader, StringFog.decrypt(""), errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // Null only when bannerView was already cleared at this point; that case is
                // reported as a failure with a message instead of a code.
                val adStripMaterial = getBannerMaterial(this@AdmobBannerLoader)
                if (adStripMaterial != null) {
                    notifyLoadSucceed(
                        this@AdmobBannerLoader,
                        adStripMaterial
                    )
                } else {
                    notifyLoadFailed(
                        this@AdmobBannerLoader,
                        StringFog.decrypt("")
                    )
                }
            }
        }

        // Any throwable from loadAd, Errors included, goes to onLoadFailed instead of escaping
        // requestMaterial.
        try {
            bannerView!!.loadAd(adRequest)
        }catch (e:Throwable){
            onLoadFailed(e)
        }
    }

    /**
     * Pauses the view and installs a BannerListener tied to the new material, so later ad events
     * reach that material. Nulling the field then keeps a later requestMaterial from destroying
     * the view the material now shows.
     */
    private fun buildMaterial(): AdmobStripMaterial? {
        return if (bannerView != null) {
            val admobBannerMaterial = AdmobStripMaterial(bannerView!!)
            bannerView!!.pause()
            bannerView!!.adListener = BannerListener(admobBannerMaterial)
            bannerView = null
            admobBannerMaterial
        } else {
            null
        }
    }

}
