/*
 * Loads a Unity banner by handing itself to the shared UnityAdsManager, which is expected to call
 * back onBannerReady with the view or failLoad with a message. Timeout support is off and the
 * maximum time is 0, so only those callbacks end a load. On success the view is wrapped as a
 * UnityBannerMaterial, reported as loaded, then registered with the manager for its later events.
 */
package com.gardavio.android.armada.impl.unity

import android.content.Context
import android.view.View
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP

class UnityBannerLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = StrLDTP.unt

    override fun getSspId(): Int {
        return 22
    }

    fun getPlacementName(): String {
        return mPlacement
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun requestMaterial(context: Context, count: Int) {
        UnityAdsManager.getInstance().loadBannerAd(this)
    }

    fun onBannerReady(bannerView: View) {
        val bannerMaterial = UnityBannerMaterial(bannerView)
        onLoadSucceed(bannerMaterial)
        UnityAdsManager.getInstance().registerBannerListener(bannerMaterial)
    }

    fun failLoad(errorMsg: String) {
        onLoadFailed(errorMsg)
    }

}
