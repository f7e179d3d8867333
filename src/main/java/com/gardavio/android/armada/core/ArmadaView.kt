package com.gardavio.android.armada.core

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.shimmer.ArmadaGleamView
import com.gardavio.android.armada.shimmer.ShimmerAnimator

/**
 * Renders an embedded material with the material template and the given style.
 */
class ArmadaView(context: Context) : FrameLayout(context), IMaterialView {

    private var style: IMaterialViewStyle? = null

    private var rootViewCached = false

    private var cachedRootView: View? = null

    private var media: ISSPMedia? = null

    private var shimmerAnimator: ShimmerAnimator? = null

    override fun getView(): View {
        return this
    }

    override fun getMaterialViewStyle(): IMaterialViewStyle? {
        return style
    }

    override fun setMaterialViewStyle(style: IMaterialViewStyle?) {
        this.style = style
    }

    override fun setShimmerParam(param: IShimmerParam) {
    }

    override fun setRootViewCached(cached: Boolean) {
        rootViewCached = cached
        if (!cached) {
            cachedRootView = null
        }
    }

    override fun setMaterial(material: IEmbeddedMaterial, style: String): Boolean {
        val ad = when (material) {
            is EmbeddedMaterialAd -> material
            is EmbeddedMaterial -> material.reportExposed
            else -> return false
        }

        stopShimmer()
        media?.recycle()
        media = null

        val views = TemplateViews(R.layout.armada_material_template, MEDIA_WIDTH_HEIGHT_RATIO)
        val rootView = ad.getOrInflateView(context, views, if (rootViewCached) cachedRootView else null, this)
        if (rootViewCached) {
            cachedRootView = rootView
        }

        views.getMediaView(rootView)?.let { container ->
            if (container is ViewGroup) {
                container.removeAllViews()
                ad.createMedia(context, MediaStyle.MEDIA_STYLE_ORIGINAL)?.let {
                    it.getMediaView()?.let { mediaView ->
                        (mediaView.parent as? ViewGroup)?.removeView(mediaView)
                        container.addView(mediaView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                    }
                    it.loadMedia()
                    media = it
                }
            }
        }

        applyStyle(rootView, views)

        val adView = try {
            ad.wrapAdView(rootView, views)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        } ?: return false

        removeAllViews()
        (adView.parent as? ViewGroup)?.removeView(adView)
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ad.onViewReady(adView)
        return true
    }

    private fun applyStyle(rootView: View, views: TemplateViews) {
        val style = style ?: return
        style.background?.let { rootView.background = it }
        views.getTitleBar(rootView)?.let { bar ->
            style.titleBackground?.let { bar.background = it }
        }
        views.getIconView(rootView)?.let { icon ->
            style.iconBackground?.let { icon.background = it }
        }
        views.getTitleView(rootView)?.setTextColor(style.titleTextColor)
        views.getDescriptionView(rootView)?.setTextColor(style.descriptionTextColor)
        views.getAdTagView(rootView)?.let { tag ->
            style.tagBackground?.let { tag.background = it }
            (tag as? TextView)?.setTextColor(style.tagTextColor)
        }
        views.getCTAView(rootView)?.let { cta ->
            cta.setTextColor(style.cTATextColor)
            style.cTABackground?.let { cta.background = it }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cta.elevation = style.cTAElevation.toFloat()
            }
        }
        rootView.findViewById<ArmadaGleamView>(R.id.material_cta_gleam)?.let { gleam ->
            if (style.shimmerEnabled()) {
                gleam.visibility = View.VISIBLE
                val animator = ShimmerAnimator()
                animator.start(gleam)
                shimmerAnimator = animator
            } else {
                gleam.visibility = View.GONE
            }
        }
    }

    private fun stopShimmer() {
        shimmerAnimator?.cancel()
        shimmerAnimator = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopShimmer()
    }

    companion object {
        private const val MEDIA_WIDTH_HEIGHT_RATIO = 1.91f
    }
}
