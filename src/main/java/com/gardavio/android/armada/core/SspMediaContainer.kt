/*
 * Builds a RelativeLayout holding two loading image views, each sized to 80% of the layout's width
 * at a 2:1 aspect and centred. A layout-change listener passes the width to onWidthChanged, which
 * recomputes the size and reapplies it to both views. loadMedia tilts the two views in opposite
 * directions, frames them in white and hands each to the banner loader to fill.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import com.gardavio.android.armada.R
import com.gardavio.android.armada.impl.ISSPMedia

class SspMediaContainer(
    private val context: Context,
    private val bannerLoader: EmbeddedMaterialAd
) : ISSPMedia {

    /**
     * Last width seen, kept so repeated layouts with the same width do nothing.
     */
    private var width: Int = 0
    private var mediaWidth: Int = 0
    private var mediaHeight: Int = 0

    private val mediaLayout: RelativeLayout

    private val topLoadingView: ArmadaLoadingView
    private val bottomLoadingView: ArmadaLoadingView

    init {

        mediaLayout = RelativeLayout(context)

        // Fires on every layout pass; onWidthChanged filters out unchanged widths.
        mediaLayout.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            onWidthChanged(right - left)
        }

        topLoadingView = ArmadaLoadingView(context)
        bottomLoadingView = ArmadaLoadingView(context)

        mediaLayout.addView(topLoadingView)
        mediaLayout.addView(bottomLoadingView)
    }

    override fun getMediaView(): View {
        return mediaLayout
    }

    /**
     * Example: width 500 gives mediaWidth 400 and mediaHeight 200, with fractions truncated by
     * toInt.
     */
    fun onWidthChanged(width: Int) {
        if (this.width == width) {
            return
        }
        this.width = width
        mediaWidth = (this.width * 0.8).toInt()
        mediaHeight = (mediaWidth * 0.5).toInt()

        applyCenteredLayout(topLoadingView)
        applyCenteredLayout(bottomLoadingView)
    }

    override fun loadMedia() {
        applyRotatedStyle(topLoadingView, -8.0f)
        applyRotatedStyle(bottomLoadingView, 8.0f)
    }

    /**
     * Padding combined with cropToPadding (API 16 and later) leaves a white border around the
     * cropped banner.
     */
    private fun applyRotatedStyle(view: android.widget.ImageView, rotation: Float) {
        applyCenteredLayout(view)
        view.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        view.rotation = rotation
        view.setBackgroundColor(Color.WHITE)
        val padding = context.resources.getDimensionPixelSize(R.dimen.album_media_padding)
        view.setPadding(padding, padding, padding, padding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setCropToPadding(true)
        }
        bannerLoader.loadBanner(view)
    }

    /**
     * Updates the view's existing layout params in place; before the first width change,
     * mediaWidth and mediaHeight are still 0.
     */
    private fun applyCenteredLayout(view: android.widget.ImageView) {
        val layoutParams = view.layoutParams
                as RelativeLayout.LayoutParams
            ?: RelativeLayout.LayoutParams(mediaWidth, mediaHeight).also {
                view.layoutParams = it
            }

        layoutParams.width = mediaWidth
        layoutParams.height = mediaHeight
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun recycle() {
    }

    override fun supportCut(): Boolean {
        return true
    }
}
