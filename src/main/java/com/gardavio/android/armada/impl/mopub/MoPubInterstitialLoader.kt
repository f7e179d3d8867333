/*
 * Loads a MoPub interstitial for the placement and reports it through LoadImpl's onLoadSucceed and
 * onLoadFailed. When the SDK is not yet initialised, requestMaterial first initialises it, using
 * the placement as the configuration's ad unit with logging off. In that case loading starts only
 * once initialisation finishes; otherwise it starts directly. No timeout is offered, so a load
 * ends only through the SDK's callbacks.
 */
package com.gardavio.android.armada.impl.mopub

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.mopub.common.MoPub
import com.mopub.common.logging.MoPubLog

class MoPubInterstitialLoader(id: Int, placement: String) :
        LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.mp
    }

    /**
     * Replaced on each loadInterstitial call. The listener callbacks and destroy act on whichever
     * instance is current.
     */
    private var interstitial: com.mopub.mobileads.MoPubInterstitial? = null

    override fun requestMaterial(context: Context, id: Int) {
        if (!com.mopub.common.MoPub.isSdkInitialized()) {
            val sdkConfiguration = com.mopub.common.SdkConfiguration.Builder(mPlacement).withLogLevel(MoPubLog.LogLevel.NONE).build()
            MoPub.initializeSdk(context, sdkConfiguration, object : com.mopub.common.SdkInitializationListener {
                override fun onInitializationFinished() {
                    loadInterstitial(context, id)
                }
            })
        } else {
            loadInterstitial(context, id)
        }
    }

    private fun loadInterstitial(context: Context, id: Int) {
        SdkInitializer.prepare()
        interstitial = com.mopub.mobileads.MoPubInterstitial(context, mPlacement)
        interstitial?.interstitialAdListener = object : com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {
            // Wraps the field rather than the ad argument. Both refer to the instance created
            // above unless a later load has replaced it.
            override fun onInterstitialLoaded(ad: com.mopub.mobileads.MoPubInterstitial?) {
                interstitial?.apply {
                    onLoadSucceed(MoPubInterstitialMaterial(this))
                }
            }

            override fun onInterstitialFailed(interstitial: com.mopub.mobileads.MoPubInterstitial?, errorCode: com.mopub.mobileads.MoPubErrorCode?) {
                // A null error code is reported as an empty message.
                onLoadFailed(errorCode?.toString() ?: "")
            }

            override fun onInterstitialShown(interstitial: com.mopub.mobileads.MoPubInterstitial?) {

            }

            override fun onInterstitialClicked(interstitial: com.mopub.mobileads.MoPubInterstitial?) {

            }

            override fun onInterstitialDismissed(interstitial: com.mopub.mobileads.MoPubInterstitial?) {

            }

        }
        interstitial?.load()
    }


    override fun onTimeOut() {

    }


    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun getSspId(): Int {
        return 5
    }

    override fun destroy() {
        Handler(Looper.getMainLooper()).post {
            // The listener is cleared first so no callback from the dying ad reaches this loader.
            // Errors thrown by destroy are only logged.
            interstitial?.interstitialAdListener = null
            try {
                interstitial?.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs immediately, before the cleanup posted above.
        super.destroy()
    }
}
