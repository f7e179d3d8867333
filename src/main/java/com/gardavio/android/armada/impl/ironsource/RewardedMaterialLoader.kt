/*
 * Loads ironSource demand-only rewarded videos for one placement and delivers a RewardedMaterial
 * through the LoadImpl callbacks. The first request that finds an activity starts the SDK for
 * rewarded video and registers DemandOnlyRewardedVideoListener. An available video yields the
 * material at once. Otherwise the loader is placed in the listener's loaders map, and the
 * listener's later notifyReady or handleError completes the request unless onTimeOut has already
 * set timedOut.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError

class RewardedMaterialLoader(errorType: Int, placementId: String) : LoadImpl(errorType, placementId) {

    private var timedOut = false

    companion object RewardedLoaderHelper {
        /**
         * Separate from the interstitial loader's flag, so each ad unit type is initialized once
         * on its own.
         */
        var initialized = false
    }

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.irs

    override fun requestMaterial(context: Context, interval: Int) {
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
                IronSource.AD_UNIT.REWARDED_VIDEO)
            IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyRewardedVideoListener)
            initialized = true
        }

        if (IronSource.isISDemandOnlyRewardedVideoAvailable(mPlacement)) {
            createMaterial()
        } else {
            // Registered before the load starts, so the entry is already in place whenever the
            // listener looks it up; a newer request for the placement replaces it.
            DemandOnlyRewardedVideoListener.loaders[mPlacement] = this
            IronSource.loadISDemandOnlyRewardedVideo(mPlacement)
        }
    }

    fun handleError(error: IronSourceError?) {
        if (timedOut) {
            return
        }

        if (null == error) {
            // A null error fails with an empty message and no error code.
            onLoadFailed("")
        } else {
            val errorCode = error.errorCode
            val errorMsg = error.errorMessage
            onLoadFailed(errorCode, errorMsg)

        }
    }

    fun notifyReady() {
        if (timedOut) {
            return
        }

        createMaterial()
    }

    private fun createMaterial() {
        val material = RewardedMaterial()
        DemandOnlyRewardedVideoListener.materials[mPlacement] = material
        onLoadSucceed(material)
    }

    override fun onTimeOut() {
        timedOut = true
    }

    override fun supportTimeOut() = true

    /**
     * 60000 ms, the same one-minute limit as the interstitial loader.
     */
    override fun getMaxTimeOutTime() = 1 * 60 * 1000L

    override fun getSspId() = 120
}
