/*
 * Loads an AdMob interstitial for a placement and passes it to the LoadImpl base as an
 * InterstitialMaterial. requestMaterial asks ConsentManager for consent, creates a fresh
 * InterstitialAd, builds the request with the optional test device and the personalization
 * setting, installs a load listener and starts loading. On load, buildMaterial wraps the ad only
 * if it reports itself loaded, then swaps in an InterstitialListener so later ad events go to the
 * material. On failure the field is cleared, the code recorded and the failure reported.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialLoader(
    reqId: Int,
    placement: String
) : LoadImpl(reqId, placement) {
    private var interstitialAd: InterstitialAd? = null

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.am
    }

    override fun onTimeOut() {

    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    companion object {
        private fun notifyLoadFailed(loader: AdmobInterstitialLoader, errorMsg: String) {
            loader.onLoadFailed(errorMsg)
        }

        private fun notifyLoadFailed(loader: AdmobInterstitialLoader, errorCode: Int) {
            loader.onLoadFailed(errorCode)
        }

        private fun logErrorCode(loader: AdmobInterstitialLoader, reason: String, errorCode: Int) {
            loader.recordErrorCode(reason, errorCode)
        }


        private fun getBuiltMaterial(loader: AdmobInterstitialLoader): InterstitialMaterial? {
           return loader.buildMaterial()
        }

        private fun notifyLoadSucceed(loader: AdmobInterstitialLoader, material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }
    }

    override fun getSspId(): Int {
        return 4
    }

    override fun requestMaterial(context: Context, requestId: Int) {
        ConsentManager.requestConsent(mPlacement)
        // Each request creates a new InterstitialAd and overwrites the reference to any earlier
        // one.
        interstitialAd = InterstitialAd(context.applicationContext)
        interstitialAd!!.adUnitId = mPlacement
        val builder = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            builder.addTestDevice(ArmadaInitializer.admobDeviceId)
        }

        ConsentManager.applyPersonalization(builder)



        val adRequest = builder.build()

        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // The field is cleared first, so buildMaterial cannot wrap this ad; unlike the
                // banner loader, the code is recorded before the failure is reported.
                interstitialAd = null
                logErrorCode(this@AdmobInterstitialLoader, StringFog.decrypt(""), i)
                notifyLoadFailed(this@AdmobInterstitialLoader, i)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // Null when the field was cleared or the ad does not report isLoaded; that case is
                // reported as a failure with a message.
                val interstitialMaterial = getBuiltMaterial(this@AdmobInterstitialLoader)
                if (interstitialMaterial != null) {
                    notifyLoadSucceed(
                        this@AdmobInterstitialLoader,
                        interstitialMaterial
                    )
                } else {
                    notifyLoadFailed(
                        this@AdmobInterstitialLoader,
                        StringFog.decrypt("")
                    )
                }
            }
        }

        // Exceptions are printed and reported; Errors are not caught here, unlike the banner
        // loader.
        try{
            interstitialAd!!.loadAd(adRequest)
        } catch (e:Exception){
            e.printStackTrace()
            onLoadFailed(e)
        }

    }

    private fun buildMaterial(): InterstitialMaterial? {
        // Both checks are needed: a failed load nulls the field, and isLoaded keeps an ad that
        // cannot yet be shown from being wrapped.
        return if (interstitialAd != null && interstitialAd!!.isLoaded) {
            val interstitialMaterial = InterstitialMaterial(interstitialAd!!)
            interstitialAd!!.adListener = InterstitialListener(interstitialMaterial)
            interstitialMaterial
        } else {
            null
        }
    }
}
