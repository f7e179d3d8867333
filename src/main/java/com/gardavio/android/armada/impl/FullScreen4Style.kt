/*
 * Supplies the colours and drawables for the full-screen 4 layout through IMaterialViewStyle. Text
 * colours and the CTA background come from resources, the card background is a new CornerDrawable,
 * and the icon and title backgrounds are null. Every getter loads or builds its value again on
 * each access, so callers receive fresh drawable instances.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * Function: 全屏4的画面风格
 */
class FullScreen4Style(context: Context) : IMaterialViewStyle {

    private val resources: Resources = context.resources

    override val titleTextColor: Int
        get() = resources.getColor(R.color.full_screen_dark_text_color)

    override val descriptionTextColor: Int
        get() = resources.getColor(R.color.full_screen_dark_text_color)

    override val background: Drawable?
        get() = CornerDrawable()

    override val iconBackground: Drawable?
        get() = null

    override val cTABackground: Drawable
        get() = resources.getDrawable(R.drawable.full_screen_4_cta_bg)

    override val titleBackground: Drawable?
        get() = null

    override val tagBackground: Drawable
        get() = resources.getDrawable(R.drawable.material_tag_bg)

    /**
     * -0x1 is the ARGB int 0xFFFFFFFF, which is opaque white.
     */
    override val tagTextColor: Int
        get() = -0x1

    override val cTATextColor: Int
        get() = resources.getColor(R.color.full_screen_light_text_color)

    /**
     * Zero elevation keeps the CTA flat, with no shadow.
     */
    override val cTAElevation: Int
        get() = 0

    override fun shimmerEnabled(): Boolean {
        return false
    }
}
