/*
 * Copies the laid-out size of the observed view into the ad view's layout params.
 */
package com.gardavio.android.armada.impl.admob

import android.view.View
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Keeps the wrapping [UnifiedNativeAdView] as large as the content view it holds.
 */
class ViewLayoutListener(private val adView: UnifiedNativeAdView) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Without layout params there is nothing to resize.
        val params = adView.layoutParams ?: return
        val width = right - left
        val height = bottom - top
        // An unchanged size returns early, so repeated layout passes at the same size do not
        // request another layout.
        if (params.width == width && params.height == height) {
            return
        }
        params.width = width
        params.height = height
        // Posted so the new params are applied after the current layout pass instead of during it.
        adView.post {
            adView.layoutParams = params
        }
    }
}
