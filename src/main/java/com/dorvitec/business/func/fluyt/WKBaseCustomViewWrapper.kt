/*
 * Each getter it overrides delegates to the wrapped view, except that an AdChoice view set here
 * takes precedence. It also reports whether the wrapped view is a WKBaseCustomView, and that
 * view's ratio.
 */
package com.dorvitec.business.func.fluyt

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView

/**
 * 包装自定义素材视图，AdChoice 视图可被替换
 */
class WKBaseCustomViewWrapper(private val view: ICustomMaterialView) : ICustomMaterialView {

    private var mAdChoiceView: View? = null

    override fun getRootView(): View? = view.rootView

    override fun getTitleView(): View? = view.titleView

    override fun getIconView(): View? = view.iconView

    override fun getBannerView(): View? = view.bannerView

    override fun getDescriptionView(): View? = view.descriptionView

    override fun getCTAView(): View? = view.getCTAView()

    /**
     * Falls back to the wrapped view's AdChoice view while none is set; setting null restores the
     * fallback.
     */
    override fun getAdChoiceView(): View? = mAdChoiceView ?: view.adChoiceView

    fun setAdChoiceView(adChoiceView: View?) {
        mAdChoiceView = adChoiceView
    }

    override fun getAdTagView(): View? = view.adTagView

    override fun getOptOutView(): ImageView? = view.optOutView

    override fun getFlurryBrandLogo(): ImageView? = view.flurryBrandLogo

    val isWKBaseCustomView: Boolean
        get() = view is WKBaseCustomView

    /**
     * Returns 0f when the wrapped view isn't a WKBaseCustomView.
     */
    fun widthHeightRatio(): Float = (view as? WKBaseCustomView)?.widthHeightRatio() ?: 0f
}
