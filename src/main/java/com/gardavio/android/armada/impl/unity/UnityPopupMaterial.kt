/*
 * Shows a Unity interstitial for this material's placement and maps Unity's finish state to click
 * and close events. Showing needs a host context and a ready placement. The material then
 * registers itself with UnityAdsManager to receive onAdFinished. It shows on the foreground
 * activity, or through UntTriggerActivity when none is known.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Intent
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.unity3d.ads.UnityAds

class UnityPopupMaterial : PopupMaterialImpl(), UnityAdCallback {

    override fun getMaterialType(): Int = MaterialType.TYPE_UNITY_INTERSTITIAL

    override fun showAsPopup(): Boolean {
        val placementId = placement
        val hostContext = ArmadaInitializer.hostContext
        if (hostContext != null) {
            val curActivity = ArmadaInitializer.mForegroundActivity?.get()
            // Returns false without registering when the placement is not ready. A null host
            // context also gives false.
            return if (UnityAds.isReady(placementId)) {
                UnityAdsManager.getInstance().registerAdListener(this)
                if (curActivity != null) {
                    UnityAds.show(curActivity, placementId)
                } else {
                    // With no foreground activity, UntTriggerActivity is started from the host
                    // context. The new-task flag lets a non-Activity context start it, and the
                    // placement id travels in the extra.
                    val intent = Intent(hostContext, UntTriggerActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(UntTriggerActivity.getExtraKey(), placementId)
                    hostContext.startActivity(intent)
                }
                true
            } else {
                false
            }
        }
        return false
    }

    override fun destroy() {}

    override fun onAdFinished(finishState: UnityAds.FinishState) {
        // Only a COMPLETED finish counts as a click, and every finish state closes.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            onClick()
        }
        onClose()
    }

}
