/*
 * Loads AdMob's rewarded video for a placement through MobileAds.getRewardedVideoAdInstance and
 * reports an AdmobRewardedMaterial to the LoadImpl base. requestMaterial asks for consent, then
 * refuses to load while the companion flag rewardShowing is true; AdmobRewardedMaterial sets that
 * flag when shown and clears it on close. A temporary listener reports success on the main looper
 * or reports the failure code, and the new material takes over the listener when constructed.
 * getLooper returns the main looper, and timeouts are switched off.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

/**
 * rewardShowing：显示激励视频之后设置为true，关闭时设置为false
 */


class AdmobRewardedLoader( key: Int,  placement: String):LoadImpl(key, placement) {

    companion object {
        /**
         * Shared by every loader and material in the process; true from AdmobRewardedMaterial.show
         * until that material gets onRewardedVideoAdClosed.
         */
        var rewardShowing: Boolean = false

        private fun notifyLoadFailed(loader: AdmobRewardedLoader, errorCode: Int) {
            loader.onLoadFailed(errorCode)
        }

        private fun notifyLoadSucceed(loader: AdmobRewardedLoader,  material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return IcLDTP.adm
    }

    override fun onTimeOut() {

    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLooper(): Looper? {
        return Looper.getMainLooper()
    }

    override fun requestMaterial(context: Context, requestId: Int) {
        ConsentManager.requestConsent(mPlacement)

        // While a video is showing, the request fails at once with a message, after consent was
        // already requested, and the showing material's listener is left in place.
        if(rewardShowing){
            onLoadFailed(StringFog.decrypt(""))
            return
        }

        // Setting the listener replaces whatever listener the instance had, such as one installed
        // by an earlier AdmobRewardedMaterial.
        val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
                // Success is posted to the main looper; constructing the material there takes over
                // the listener from this object.
                Handler(Looper.getMainLooper()).post {
                    notifyLoadSucceed(
                        this@AdmobRewardedLoader,
                        AdmobRewardedMaterial(rewardedVideoAd)
                    )
                }
            }

            override fun onRewardedVideoAdOpened() {

            }

            override fun onRewardedVideoStarted() {

            }

            // Failure is reported directly on the callback's thread with the code; no error code
            // is recorded, unlike the other loaders.
            override fun onRewardedVideoAdFailedToLoad(i: Int) {
                notifyLoadFailed(this@AdmobRewardedLoader, i)
            }

            override fun onRewardedVideoAdLeftApplication() {

            }

            override fun onRewardedVideoAdClosed() {

            }

            override fun onRewarded(rewardItem: RewardItem) {

            }

            override fun onRewardedVideoCompleted() {

            }
        }

        val builder = AdRequest.Builder()
        if(!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            builder.addTestDevice(ArmadaInitializer.admobDeviceId)
        }

        ConsentManager.applyPersonalization(builder)
        // Exceptions from loadAd go to onLoadFailed.
        try {
            rewardedVideoAd.loadAd(mPlacement, builder.build())

        } catch (e:Exception){
            onLoadFailed(e)
        }

    }

}
