/*
 * Loads Audience Network native ads for a placement and reports them as NativeMaterial objects
 * through the LoadImpl callbacks. requestMaterial picks a LoadStrategy from maxCount and stores it
 * so onTimeOut can release it. The strategy's SDK listener calls onSucceeded, which runs
 * deliverResult, or onFailed, which passes on the error code and message. Both strategies wrap
 * loaded ads through createMaterial, which moves each ad's listener to a NativeMaterialListener.
 * The manager strategy reports a list, the single-ad strategy one material.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdsManager
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl

class NativeMaterialLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    companion object {
        /**
         * Shared by every instance; 10 * 1000 ms gives a 10 second limit.
         */
        private var timeOutMillis = 10 * 1000L
    }

    /**
     * Replaced on every request, so a timeout releases only the most recent strategy.
     */
    private var strategy: LoadStrategy? = null

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.fb
    }

    override fun getMaxTimeOutTime(): Long {
        return timeOutMillis
    }

    override fun requestMaterial(context: Context, maxCount: Int) {
        // Several ads are loaded through NativeAdsManager, a single one through NativeAd
        strategy = if (maxCount > 1) NativeAdsManagerStrategy() else NativeAdStrategy()
        strategy?.load(context, maxCount)
    }

    override fun onTimeOut() {
        // For the manager strategy this only detaches the listener; for the single-ad strategy it
        // destroys the ad still held.
        strategy?.release()
    }

    private fun createMaterial(ad: NativeAd?): NativeMaterial? {
        // A null or not yet loaded ad yields null, which callers either skip or report as a
        // failure.
        if (ad != null && ad.isAdLoaded) {
            val material = NativeMaterial(ad)
            // After this the material's listener receives the ad's events instead of the loading
            // listener.
            ad.setAdListener(NativeMaterialListener(material))
            return material
        }

        return null
    }

    override fun startCTAActivity(context: Context, intent: Intent) {
        if (intent.component != null && intent.component?.className == AudienceNetworkActivity::class.java.name) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }

        super.startCTAActivity(context, intent)
    }

    override fun getSspId(): Int {
        return 2
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    /**
     * Inner so subclasses can call the loader's onLoadSucceed, onLoadFailed and createMaterial and
     * read mPlacement.
     */
    private abstract inner class LoadStrategy {
        abstract fun load(context: Context, maxCount: Int)

        fun onSucceeded() {
            deliverResult()
        }

        fun onFailed(error: AdError?) {
            // A null error is still a failure, reported without an error code.
            if (error != null) {
                onLoadFailed(error.errorCode, error.errorMessage)
            } else {
                onLoadFailed("")
            }
        }

        abstract fun deliverResult()

        abstract fun release()
    }

    private inner class NativeAdsManagerStrategy : LoadStrategy() {
        private var adsManager: NativeAdsManager? = null

        override fun load(context: Context, maxCount: Int) {
            // maxCount is the number of ads requested; deliverResult reads how many unique ads
            // actually arrived instead of assuming maxCount.
            val nativeAdsManager = NativeAdsManager(context, mPlacement, maxCount)
            adsManager = nativeAdsManager
            nativeAdsManager.setListener(object : NativeAdsManager.Listener {
                override fun onAdsLoaded() {
                    onSucceeded()
                }

                override fun onAdError(error: AdError) {
                    onFailed(error)
                }
            })
            // A synchronous exception from loadAds is reported as its class name and message, e.g.
            // "IllegalStateException not ready".
            try {
                nativeAdsManager.loadAds()
            } catch (e: Exception) {
                onLoadFailed("${e::class.java.simpleName} ${e.message}")
            }
        }

        override fun deliverResult() {
            val manager = adsManager
            if (manager != null) {
                val uniqueAdsCount = manager.uniqueNativeAdCount
                val materials = mutableListOf<NativeMaterial>()

                // Takes up to uniqueNativeAdCount ads; if nextNativeAd runs past the end, the loop
                // stops and keeps the materials built so far.
                for (i in 0 until uniqueAdsCount) {
                    var nativeAd: NativeAd? = null
                    try {
                        nativeAd = manager.nextNativeAd()
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        e.printStackTrace()
                        break
                    }
                    val material = createMaterial(nativeAd)
                    // Ads that are not loaded are dropped, so 3 unique ads with one unloaded give
                    // a list of 2.
                    if (material != null) {
                        materials.add(material)
                    }
                }

                // Success needs at least one material; a batch where every ad was dropped is
                // reported as a failure.
                if (materials.isNotEmpty()) {
                    onLoadSucceed(materials)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
        }

        override fun release() {
            // Only the listener is detached; ads already handed out as materials are not destroyed
            // here.
            adsManager?.setListener(null)
        }
    }

    private inner class NativeAdStrategy : LoadStrategy() {
        private var nativeAd: NativeAd? = null

        /**
         * maxCount is not used; exactly one NativeAd is created per load.
         */
        override fun load(context: Context, maxCount: Int) {
            val nativeAd = NativeAd(context, mPlacement)
            this.nativeAd = nativeAd
            nativeAd.setAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    onFailed(error)
                }

                override fun onAdLoaded(ad: Ad?) {
                    // deliverResult works from the stored nativeAd, not the ad passed to this
                    // callback.
                    onSucceeded()
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }
            })

            // A synchronous exception from loadAd is reported the same way as in the manager
            // strategy.
            try {
                nativeAd.loadAd()
            } catch (e: Exception) {
                onLoadFailed("${e::class.java.simpleName} ${e.message}")
            }
        }

        override fun deliverResult() {
            // Clears nativeAd on every path, so a later release cannot destroy an ad that a
            // delivered material now owns.
            val ad = nativeAd
            if (ad != null) {
                val material = createMaterial(ad)
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }

                // The delivered material owns the ad; only an ad left unused is destroyed.
                if (material == null) try {
                    ad.destroy()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                nativeAd = null
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
            nativeAd = null
        }

        override fun release() {
            try {
                // Destroys an ad still held, meaning one not yet delivered, then forgets it so a
                // second release does nothing.
                nativeAd?.destroy()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            nativeAd = null
        }
    }

}
