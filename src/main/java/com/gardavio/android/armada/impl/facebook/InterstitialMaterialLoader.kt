/*
 * Loads one Audience Network interstitial for a placement and reports it through the LoadImpl
 * callbacks. requestMaterial creates the ad, keeps it in interstitialAd and attaches a listener
 * before calling loadAd. onAdLoaded wraps the loaded ad through createMaterial and reports
 * success, while onError destroys the ad and reports the error code. On success the ad's listener
 * is swapped for an InterstitialMaterialListener, so later ad events go to the material. onTimeOut
 * detaches the listener and destroys the ad once the limit from getMaxTimeOutTime passes.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP

class InterstitialMaterialLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    companion object {
        /**
         * Shared by every instance; 10 * 1000 ms gives a 10 second limit.
         */
        private var timeOutMillis = 10 * 1000L
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.fb
    }

    override fun getMaxTimeOutTime(): Long {
        return timeOutMillis
    }

    private var interstitialAd: InterstitialAd? = null

    /**
     * An interstitial is loaded singly, so maxCount is not used, and each call replaces the stored
     * ad with a new one.
     */
    override fun requestMaterial(context: Context, maxCount: Int) {
        val interstitialAd = InterstitialAd(context, mPlacement)
        this.interstitialAd = interstitialAd

        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad?) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
                // Only the ad this loader still holds is destroyed and cleared, so an error from
                // an earlier, replaced ad leaves the current one alone.
                if (ad == this@InterstitialMaterialLoader.interstitialAd && this@InterstitialMaterialLoader.interstitialAd != null) {
                    this@InterstitialMaterialLoader.interstitialAd?.destroy()
                    this@InterstitialMaterialLoader.interstitialAd = null
                }
                // A null error still reports failure, only without an error code.
                if (error != null) {
                    onLoadFailed(error.errorCode, error.errorMessage)
                    recordErrorCode(StringFog.decrypt(""), error.errorCode)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // createMaterial returns null if the stored ad was cleared or is not loaded, and
                // that case is reported as a failure.
                val material = createMaterial()
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })

        interstitialAd.loadAd()
    }

    override fun onTimeOut() {
        // The listener is detached first so a late SDK callback cannot report a result after the
        // timeout.
        this.interstitialAd?.setAdListener(null)
        this.interstitialAd?.destroy()
    }

    private fun createMaterial() : InterstitialMaterial? {
        val ad = this.interstitialAd

        if (ad != null && ad.isAdLoaded) {
            val material = InterstitialMaterial(ad)
            // From here on, the material's listener receives the ad's events instead of the
            // loading listener above.
            ad.setAdListener(InterstitialMaterialListener(material))
            return material
        }

        return null
    }

    override fun startCTAActivity(context: Context, intent: Intent) {
        // Only Audience Network's own activity gets NEW_TASK and MULTIPLE_TASK before the base
        // class starts it; any other intent passes through unchanged.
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

}
