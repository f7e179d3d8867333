/*
 * Defines the poster-1 full-screen style through IMaterialViewStyle. It has no card background, so
 * the layout behind shows through, while the icon gets a white backing. Text is white, and the
 * description is partly transparent white.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * Function: 全屏海报1画面的风格
 */
class FullScreenPoster1Style(context: Context): IMaterialViewStyle {

    private val resources: Resources = context.resources

    override val titleBackground: Drawable?
        get() = null

    override val titleTextColor: Int
        get() = -0x1

    /**
     * -1258291201 is 0xB4FFFFFF: white at alpha 0xB4, about 71% opacity.
     */
    override val descriptionTextColor: Int
        get() = -1258291201

    override val background: Drawable?
        get() = null

    /**
     * A new opaque white ColorDrawable is created on every read.
     */
    override val iconBackground: Drawable
        get() = ColorDrawable(-0x1)

    override val cTABackground: Drawable
        get() = resources.getDrawable(R.drawable.full_screen_confirm_bg)

    override val tagBackground: Drawable
        get() = resources.getDrawable(R.drawable.material_tag_bg)

    override val tagTextColor: Int
        get() = -0x1

    override val cTATextColor: Int
        get() = -0x1

    override val cTAElevation: Int
        get() = 0

    override fun shimmerEnabled(): Boolean {
        return false
    }
}
