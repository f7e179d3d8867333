/*
 * Shows a preloaded AppLovin rewarded ad and maps the SDK listener events onto the
 * IncentiveMaterialImpl callbacks. show does nothing and returns false when the ad is not ready.
 * Otherwise it starts display and returns true at once, before any reward or close event arrives.
 * A verified reward calls onRewarded, and a rejection or a decline calls onDismiss. Display and
 * hide call onSSPShown and onClose, and a click calls onClick. Over-quota and validation-failure
 * events trigger no callback.
 */
package com.gardavio.android.armada.impl.b

import android.content.Context
import android.text.TextUtils
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl

class IncentiveMaterial(
    private val interstitial: AppLovinIncentivizedInterstitial
) : IncentiveMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_APPLOVIN_INCENTIVE
    }

    override fun show(context: Context): Boolean {
        if (interstitial.isAdReadyToDisplay) {
            // The application context is passed, not the caller's context. The slot after the
            // reward listener, the playback listener, is null.
            interstitial.show(
                context.applicationContext,
                object : AppLovinAdRewardListener {
                    override fun userRewardVerified(ad: AppLovinAd?, map: MutableMap<String, String>?) {
                        // The count defaults to 0 and the name to an empty string. A null map
                        // gives 0.0 and "". A count of "10" gives 10.0. A count of "abc" throws
                        // NumberFormatException, which is caught, so the count stays 0. A missing
                        // name makes the let return null, so the elvis operator also turns that
                        // into "".
                        var rewardCount: Float = 0f
                        val rewardName = map?.let {
                            val rewardCountString = it[StringFog.decrypt("")]
                            val rewardNameString = it[StringFog.decrypt("")]
                            if (!TextUtils.isEmpty(rewardCountString)) {
                                try {
                                    rewardCount = rewardCountString!!.toFloat()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                            rewardNameString
                        } ?: ""
                        onRewarded(rewardCount, rewardName)
                    }

                    // No callback fires for this event, so this listener reports neither a reward
                    // nor a dismissal.
                    override fun userOverQuota(
                        appLovinAd: AppLovinAd?, map: MutableMap<String, String>?
                    ) {
                    }

                    override fun userRewardRejected(
                        appLovinAd: AppLovinAd?, map: MutableMap<String, String>?
                    ) {
                        onDismiss()
                    }

                    override fun userDeclinedToViewAd(appLovinAd: AppLovinAd?) {
                        onDismiss()
                    }

                    override fun validationRequestFailed(appLovinAd: AppLovinAd?, responseCode: Int) {
                    }

                }, null, object : AppLovinAdDisplayListener {
                    override fun adDisplayed(appLovinAd: AppLovinAd?) {
                        onSSPShown()
                    }

                    override fun adHidden(appLovinAd: AppLovinAd?) {
                        onClose()
                    }
                }, object : AppLovinAdClickListener {
                    override fun adClicked(ad: AppLovinAd?) {
                        onClick()
                    }
                })
            return true
        }
        return false
    }

    override fun destroy() {
    }
}
