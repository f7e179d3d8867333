package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.api.IMaterialViewStyle

class FullScreenPoster2Style(context: Context) : IMaterialViewStyle {

    private val resources: Resources = context.resources

    override fun shimmerEnabled() = false

    override fun getIconBackground(): Drawable = ColorDrawable(Color.WHITE)

    override fun getTagBackground(): Drawable =
        resources.getDrawable(R.drawable.material_tag_bg)

    override fun getCTATextColor() = Color.WHITE

    override fun getCTAElevation() = 0

    override fun getCTABackground(): Drawable =
        resources.getDrawable(R.drawable.full_screen_poster_2_cta_bg)

    override fun getDescriptionTextColor() = 0xb3000000.toInt()

    override fun getTagTextColor() = Color.WHITE

    override fun getTitleTextColor() = Color.WHITE

    override fun getBackground(): Drawable? = null

    override fun getTitleBackground(): Drawable? = null
}
