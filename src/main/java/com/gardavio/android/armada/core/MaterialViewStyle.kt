package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

class MaterialViewStyle(context: Context): IMaterialViewStyle {

    private val resources = context.resources

    override fun getTitleTextColor(): Int {
        return resources.getColor(R.color.white_ad_text_color)
    }

    override fun getCTATextColor(): Int {
        return resources.getColor(R.color.white_ad_cta_color)
    }

    override fun getDescriptionTextColor(): Int {
        return resources.getColor(R.color.white_ad_description_color)
    }

    override fun getBackground(): Drawable? {
        return resources.getDrawable(R.drawable.white_material_bg)
    }

    override fun getCTABackground(): Drawable? {
        return resources.getDrawable(R.drawable.white_material_cta_bg)
    }

    override fun getTagBackground(): Drawable? {
        return resources.getDrawable(R.drawable.material_tag_bg)
    }

    override fun getTagTextColor(): Int {
        return resources.getColor(R.color.material_tag_text_color)
    }

    override fun getCTAElevation(): Int = 0

    override fun getTitleBackground(): Drawable? = null

    override fun getIconBackground(): Drawable? = null

    override fun shimmerEnabled(): Boolean = false
}
