package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardavio.android.armada.R

/**
 * One material template: the layout and the ids of its parts.
 */
open class TemplateViews(val layoutId: Int, val mediaWidthHeightRatio: Float) : TemplateBase {

    override fun getIconView(view: View): ImageView? {
        return view.findViewById(R.id.material_icon)
    }

    override fun getMediaView(view: View): View? {
        return view.findViewById(R.id.material_media)
    }

    override fun getTitleView(view: View): TextView? {
        return view.findViewById(R.id.material_title)
    }

    override fun getDescriptionView(view: View): TextView? {
        return view.findViewById(R.id.material_description)
    }

    override fun getCTAView(view: View): TextView? {
        return view.findViewById(R.id.material_cta)
    }

    open fun getCTATextView(view: View): TextView? {
        return null
    }

    override fun getAdChoiceView(view: View): View? {
        return view.findViewById(R.id.material_ad_choice)
    }

    override fun getAdTagView(view: View): View? {
        return view.findViewById(R.id.keyboard_banner_ad_tag)
    }

    override fun getOptIconView(view: View): ImageView? {
        return view.findViewById(R.id.material_opt_icon)
    }

    override fun getFlurryBrandLogo(view: View): ImageView? {
        return view.findViewById(R.id.material_brand_logo)
    }

    override fun getTitleBar(view: View): View? {
        return view.findViewById(R.id.material_title_bar)
    }
}
