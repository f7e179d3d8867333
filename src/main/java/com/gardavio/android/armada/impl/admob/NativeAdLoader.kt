/*
 * Loads an AdMob unified native ad on each requestMaterial call. The call first starts the consent
 * update. AdLoaderBuilder then configures an AdLoader whose callback wraps the ad in
 * AdmobEmbeddedMaterial and reports success. Its AdListener reports failures and forwards clicks
 * and impressions to the latest material. A load fails if the builder could not be created, if
 * loadAd threw, or if AdMob reported an error code, and each case ends in onLoadFailed.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions

import java.lang.ref.WeakReference

class NativeAdLoader(id: Int, placement: String) : LoadImpl(id, placement) {
    override fun requestMaterial(context: Context, count: Int) {
        // The consent update is asynchronous, so this request does not wait for it. The
        // personalization applied below depends on the host setting instead.
        ConsentManager.requestConsent(mPlacement)
        val builder = AdLoaderBuilder(context)
        val adLoader = builder.adLoader
        if (adLoader != null) {

            val adRequestBuilder = AdRequest.Builder()
            if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
                adRequestBuilder.addTestDevice(ArmadaInitializer.admobDeviceId)
            }
            ConsentManager.applyPersonalization(adRequestBuilder)
            val adRequest = adRequestBuilder.build()
            try {
                // Exceptions from loadAd become a failure carrying their message, which may be
                // null.
                adLoader.loadAd(adRequest)
            } catch (e: Exception) {
                onLoadFailed(e.message)
            }
        } else {
            // A null adLoader means AdLoader.Builder threw during construction.
            onLoadFailed(StringFog.decrypt(""))
        }
    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.am
    }

    /**
     * Timeouts are not supported: the limit is 0 and onTimeOut does nothing.
     */
    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() = Unit

    private inner class AdLoaderBuilder(context: Context) {


        /**
         * Stays null when builder creation failed. requestMaterial checks it right after
         * construction.
         */
        var adLoader: AdLoader? = null

        /**
         * Weakly holds the most recent material, so click and impression callbacks reach it
         * without keeping it alive. A newer ad replaces it, and once it is collected those
         * callbacks do nothing.
         */
        var adRef: WeakReference<AdmobEmbeddedMaterial?>? = null

        init {

            val builder = try {
                AdLoader.Builder(context, placementOf(this@NativeAdLoader))
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                null
            }

            if (builder != null) {
                // TL, BL and BR map to their corners, and any other value falls back to top right.
                // The same id goes to the material and to the native ad options.
                val adChoicesPlacement = choicePlacement
                val adChoiceId =
                        when (adChoicesPlacement) {
                            ChPlm.TL -> NativeAdOptions.ADCHOICES_TOP_LEFT
                            ChPlm.BL -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                            ChPlm.BR -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                            else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
                        }
                // Runs once per delivered ad. The options below ask for a single portrait image,
                // video that starts muted, and the chosen AdChoices corner.
                adLoader = builder.forUnifiedNativeAd {
                    val material = AdmobEmbeddedMaterial(it, adChoiceId)
                    adRef = WeakReference(material)
                    notifyLoadSucceed(this@NativeAdLoader, material)
                }
                        .withAdListener(object : AdListener() {
                            override fun onAdLoaded() {

                            }

                            override fun onAdFailedToLoad(errorCode: Int) {
                                // Codes 0 and 1 are AdMob's internal-error and invalid-request
                                // codes. They also mark an internal error on EbLDTP.am before the
                                // failure is reported and the code recorded.
                                if (errorCode == 0 || errorCode == 1) {
                                    EbLDTP.am.onInternalError()
                                }
                                notifyLoadFailed(this@NativeAdLoader, errorCode)
                                reportErrorCode(
                                        this@NativeAdLoader,
                                        StringFog.decrypt(""),
                                        errorCode
                                )
                                super.onAdFailedToLoad(errorCode)
                            }

                            // Opening the ad is counted as a click on the material.
                            override fun onAdOpened() {
                                super.onAdOpened()
                                adRef?.get()?.onClick()
                            }

                            override fun onAdImpression() {
                                adRef?.get()?.onSSPShown()
                                super.onAdImpression()
                            }
                        })
                        .withNativeAdOptions(
                                NativeAdOptions.Builder()
                                        .setRequestMultipleImages(false)
                                        .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                        .setVideoOptions(
                                                VideoOptions.Builder()
                                                        .setStartMuted(true)
                                                        .build()
                                        )
                                        .setAdChoicesPlacement(adChoiceId)
                                        .build()
                        )
                        .build()
            }
        }
    }

    /**
     * These forward to the loader's members from inside the builder's listener objects, where this
     * refers to the listener rather than the loader.
     */
    companion object {
        private fun placementOf(loader: NativeAdLoader): String =
                loader.mPlacement

        private fun notifyLoadFailed(loader: NativeAdLoader, errorCode: Int) =
                loader.onLoadFailed(errorCode)

        private fun notifyLoadSucceed(loader: NativeAdLoader, result: MaterialImpl) =
                loader.onLoadSucceed(result)

        private fun reportErrorCode(loader: NativeAdLoader, prefix: String, errorCode: Int) =
                loader.recordErrorCode(prefix, errorCode)
    }
}
