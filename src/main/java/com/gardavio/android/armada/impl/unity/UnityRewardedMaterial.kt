/*
 * Shows a Unity rewarded ad and turns its finish state into reward callbacks. When the placement
 * is ready, the material registers for onAdFinished. It shows directly if given an Activity, or
 * otherwise through UntTriggerActivity with a new-task flag. A completed view reports click,
 * reward and close, and any other state reports dismiss then close.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.unity3d.ads.UnityAds

class UnityRewardedMaterial : IncentiveMaterialImpl(), UnityAdCallback {

    override fun getMaterialType(): Int = MaterialType.TYPE_UNITY_REWARDED

    override fun show(context: Context): Boolean {
        val placementId = placement
        // Returns false and registers nothing when the placement is not ready.
        return if (UnityAds.isReady(placementId)) {
            UnityAdsManager.getInstance().registerAdListener(this)
            if (context is Activity) {
                UnityAds.show(context, placementId)
            } else {
                val intent = Intent(context, UntTriggerActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(UntTriggerActivity.getExtraKey(), placementId)
                context.startActivity(intent)
            }
            true
        } else {
            false
        }
    }

    override fun destroy() {}

    override fun onAdFinished(finishState: UnityAds.FinishState) {
        if (finishState == UnityAds.FinishState.COMPLETED) {
            onClick()
            // The reward is always reported with an amount of 0F, whatever the ad was.
            onRewarded(0F, "")
            onClose()
        } else {
            onDismiss()
            onClose()
        }
    }

}
