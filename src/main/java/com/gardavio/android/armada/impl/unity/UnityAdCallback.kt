package com.gardavio.android.armada.impl.unity

import com.unity3d.ads.UnityAds

/**
 * Show callbacks of one Unity placement, dispatched by [UnityAdsManager].
 */
interface UnityAdCallback {

    val placement: String?

    fun onSSPShown()

    fun onAdFinished(finishState: UnityAds.FinishState)
}
