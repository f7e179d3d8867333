/*
 * Loads ironSource demand-only interstitials for one placement and delivers an
 * InterstitialMaterial through the LoadImpl callbacks. The first request that finds an activity
 * starts the SDK for interstitials and registers DemandOnlyInterstitialListener; a companion flag
 * makes later requests skip this. If an ad is already ready, the material is created at once.
 * Otherwise the loader is stored in the listener's loaders map, and the listener later calls
 * notifyReady or handleError. After onTimeOut those late calls do nothing.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError

class InterstitialMaterialLoader(errorType: Int, placementId: String) : LoadImpl(errorType, placementId) {
    private var timedOut = false

    companion object InterstitialLoaderHelper {
        /**
         * Shared by all instances and set only after init succeeds, so a request that found no
         * activity tries init again next time.
         */
        var initialized = false
    }

    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.irs

    override fun requestMaterial(context: Context, interval: Int) {
        // Cleared so that a timeout from an earlier request does not silence callbacks for this
        // one.
        timedOut = false

        if (!initialized) {
            val activity = ForegroundActivityTracker.getForegroundActivity()
            if (activity == null) {
                onLoadFailed(StringFog.decrypt(""))
                return
            }

            IronSource.initISDemandOnly(
                activity,
                ForegroundActivityTracker.appKey,
                IronSource.AD_UNIT.INTERSTITIAL
            )
            IronSource.setISDemandOnlyInterstitialListener(DemandOnlyInterstitialListener)
            initialized = true
        }

        // call for loading the Interstitial Demand Only
        if (IronSource.isISDemandOnlyInterstitialReady(mPlacement)) {
            createMaterial()
        } else {
            IronSource.loadISDemandOnlyInterstitial(mPlacement)
            // Keyed by placement, so a newer request for the same placement replaces the older
            // loader in the map.
            DemandOnlyInterstitialListener.loaders[mPlacement] = this
        }
    }

    fun notifyReady() {
        if (timedOut) {
            return
        }

        createMaterial()
    }

    fun handleError(error: IronSourceError?) {
        if (timedOut) {
            return
        }

        if (null != error) {
            val errorCode = error.errorCode
            val errorMsg = error.errorMessage
            onLoadFailed(errorCode, errorMsg)
        } else {
            onLoadFailed(StringFog.decrypt(""))
        }
    }

    private fun createMaterial() {
        val material = InterstitialMaterial()
        // A later load for the same placement overwrites this entry.
        DemandOnlyInterstitialListener.materials[mPlacement] = material
        onLoadSucceed(material)
    }

    override fun onTimeOut() {
        timedOut = true
    }

    override fun supportTimeOut(): Boolean = true

    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    override fun getMaxTimeOutTime() = 1 * 60 * 1000L

    override fun getSspId() = 120
}
