/*
 * Wraps a loaded rewarded video as an incentive material and maps the ad's callbacks onto the base
 * class events. Constructing it takes over the listener of the rewarded instance. show plays the
 * video only if it is loaded and sets the shared rewardShowing flag, which blocks new rewarded
 * loads. Opening reports shown, leaving the app reports a click, a reward sets the local flag, and
 * closing clears the shared flag and reports close.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdmobRewardedMaterial(
    private val rewardedVideoAd: RewardedVideoAd
) : IncentiveMaterialImpl(), RewardedVideoAdListener {
    /**
     * Set once a reward arrives; it decides whether closing also counts as a dismissal.
     */
    private var rewarded = false


    init {
        // From here on, ad events reach this material instead of the loader's temporary listener.
        rewardedVideoAd.rewardedVideoAdListener = this
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_REWARDED
    }

    /**
     * Returns false without playing when the ad is not loaded; the shared flag is set only after
     * show is called.
     */
    override fun show(context: Context): Boolean {
        return if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
            AdmobRewardedLoader.rewardShowing = true
            true
        } else {
            false
        }
    }

    override fun onRewardedVideoAdOpened() {
        onSSPShown()
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {

    }

    override fun onRewardedVideoAdLeftApplication() {
        onClick()
    }

    override fun destroy() {

    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdClosed() {
        // onDismiss fires only when no reward came first. For example, closing before any reward
        // gives onDismiss then onClose, while closing after a reward gives onClose only.
        if (!rewarded) {
            onDismiss()
        }
        AdmobRewardedLoader.rewardShowing = false
        onClose()
    }


    override fun onRewarded(rewardItem: RewardItem?) {
        rewarded = true
        // A null item is reported as amount 0 with an empty type.
        if (rewardItem != null) {
            onRewarded(rewardItem.amount.toFloat(), rewardItem.type)
        } else {
            onRewarded(0F,"")
        }
    }

    override fun onRewardedVideoCompleted() {

    }
}
