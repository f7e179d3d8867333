/*
 * Adapts an ICustomMaterialView to the TemplateBase binder interface, so a material can bind into
 * a caller's own layout. Each getter ignores outerView and returns the matching view held by the
 * custom view, with the banner view serving as the media view. getTitleBar always returns null, so
 * no title bar is bound.
 */
package com.gardavio.android.armada.sdk

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.core.TemplateBase

class ArmadaCustomViewBinder(private val customView: ICustomMaterialView) : TemplateBase {

    override fun getIconView(outerView: View): View? {
        return customView.iconView
    }

    override fun getMediaView(outerView: View): View? {
        return customView.bannerView
    }

    override fun getTitleView(outerView: View): View? {
        return customView.titleView
    }

    override fun getDescriptionView(outerView: View): View? {
        return customView.descriptionView
    }

    override fun getCTAView(outerView: View): View? {
        return customView.ctaView
    }

    override fun getAdChoiceView(outerView: View): View? {
        return customView.adChoiceView
    }

    override fun getAdTagView(outerView: View): View? {
        return customView.adTagView
    }

    override fun getOptIconView(outerView: View): ImageView? {
        return customView.optOutView
    }

    override fun getFlurryBrandLogo(outerView: View): ImageView? {
        return customView.flurryBrandLogo
    }

    override fun getTitleBar(outerView: View): View? {
        return null
    }
}
