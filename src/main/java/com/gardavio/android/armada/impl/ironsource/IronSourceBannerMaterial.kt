/*
 * Wraps a loaded IronSource banner layout as a strip material that can be placed into a host
 * ViewGroup and destroyed. On creation it becomes the layout's banner listener, replacing the
 * loader. From then on only clicks are acted on, and each one is posted to the main thread as
 * onClick.
 */
package com.gardavio.android.armada.impl.ironsource

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

class IronSourceBannerMaterial(private val bannerLayout: IronSourceBannerLayout, placement: String) :
        StripMaterialImpl(), BannerListener {

    init {
        bannerLayout.bannerListener = this
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_IRONSOURCE_BANNER
    }

    override fun pause() {

    }

    override fun resume() {

    }

    /**
     * Returns false without touching any views when the placement is capped. Otherwise the layout
     * is detached from its current parent first, because Android throws if a view that already has
     * a parent is added again. It is then added at full width with content height.
     */
    override fun addStrip(group: ViewGroup): Boolean {
        if (IronSource.isBannerPlacementCapped(placement)) {
            return false
        }
        bannerLayout.parent?.apply {
            if (this is ViewGroup) {
                removeView(bannerLayout)
            }
        }
        bannerLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        group.addView(bannerLayout)
        return true
    }

    override fun getAdView(): View? {
        return bannerLayout
    }

    override fun destroy() {
        IronSource.destroyBanner(bannerLayout)
    }

    /**
     * This is the only banner callback the material reacts to; all the others are empty.
     */
    override fun onBannerAdClicked() {
        Handler(Looper.getMainLooper()).post {
            onClick()
        }
    }

    override fun onBannerAdLeftApplication() {

    }

    override fun onBannerAdLoadFailed(error: IronSourceError?) {

    }

    override fun onBannerAdLoaded() {

    }

    override fun onBannerAdScreenDismissed() {

    }

    override fun onBannerAdScreenPresented() {

    }
}
