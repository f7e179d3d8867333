/*
 * On every layout, sets the banner's height to its width divided by scale and asks the root to lay
 * out again when the height changes. For example, width 720 and scale 6.4 give 112.5, which is
 * truncated to 112.
 */
package com.gardavio.android.armada.sdk

import android.view.View

/**
 * Keeps the banner view at the width / scale aspect whenever it is laid out.
 */
class BannerLayoutChangeListener(
    private val bannerView: View,
    private val scale: Float,
    private val rootView: View
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val width = bannerView.width
        // A zero width or a non-positive scale would give a useless height, so nothing changes.
        if (width <= 0 || scale <= 0f) {
            return
        }
        val height = (width / scale).toInt()
        val params = bannerView.layoutParams ?: return
        // Writing only on a change keeps the listener's own relayout from repeating.
        if (params.height != height) {
            params.height = height
            bannerView.layoutParams = params
            rootView.requestLayout()
        }
    }
}
