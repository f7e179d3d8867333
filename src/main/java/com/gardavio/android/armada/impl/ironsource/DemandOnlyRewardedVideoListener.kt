package com.gardavio.android.armada.impl.ironsource

import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

/**
 * One IronSource demand-only rewarded-video listener serves every instance. Each callback becomes
 * a main-thread task that looks up the loader or material by instance id. Load results go to the
 * loader; open, reward and close go to the material. Clicks and show failures are dropped.
 */
object DemandOnlyRewardedVideoListener : ISDemandOnlyRewardedVideoListener {
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val loaders = mutableMapOf<String, RewardedMaterialLoader>()
    val materials = mutableMapOf<String, RewardedMaterial>()

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        handler.post(RewardedLoadSuccessTask(instanceId))
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        handler.post(RewardedLoadFailedTask(instanceId, error))
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        handler.post(RewardedOpenedTask(instanceId))
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        handler.post(CloseRewardedVideoTask(instanceId))
    }

    /**
     * A single main-looper handler runs the posted tasks in order, so reward and close reach the
     * material in the order the SDK reported them.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        handler.post(RewardedGrantedTask(instanceId))
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        // do nothing
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // do nothing
    }

    /**
     * Calls closeAd on the material and then removes both entries for the id. The interstitial
     * listener calls onClose instead.
     */
    private class CloseRewardedVideoTask(private val placementId: String?) : Runnable {
        override fun run() {
            val material = materials[placementId]
            material?.closeAd()
            materials.remove(placementId)
            loaders.remove(placementId)
        }
    }

}
