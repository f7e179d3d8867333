/*
 * Wraps a demand-only rewarded video for one placement and turns the SDK's reward and close events
 * into the base class callbacks.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.ironsource.mediationsdk.IronSource

class RewardedMaterial : IncentiveMaterialImpl() {
    private var rewarded = false

    override fun show(context: Context): Boolean {
        // Returns false without showing anything when the SDK reports no video available for the
        // placement.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(placement)) {
            IronSource.showISDemandOnlyRewardedVideo(placement)
            return true
        }
        return false
    }

    override fun getMaterialType() = MaterialType.TYPE_IRONSOURCE_REWARD

    override fun destroy() {
        // do nothing
    }

    fun grantReward() {
        onRewarded(0F, "")
        rewarded = true
    }

    fun closeAd() {
        // onDismiss fires only if no reward came first; onClose always follows. For example,
        // grantReward then closeAd gives onRewarded and then onClose.
        if (!rewarded) {
            onDismiss()
        }
        onClose()
    }
}
