/*
 * Defines the dark exit-screen style through IMaterialViewStyle. Nearly every colour is a
 * hard-coded ARGB int rather than a resource; only the tag background is loaded. A new
 * ColorDrawable is built on each access.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * Function: 全屏退出画面的风格
 */
class FullScreenExitStyle(context: Context): IMaterialViewStyle {

    private val resources: Resources = context.resources

    override val titleBackground: Drawable?
        get() = null

    override val titleTextColor: Int
        get() = -0x1

    /**
     * -0x69696a is 0xFF969696, an opaque mid grey.
     */
    override val descriptionTextColor: Int
        get() = -0x69696a

    /**
     * -0xdbdddc is 0xFF242224, an opaque near-black background.
     */
    override val background: Drawable?
        get() = ColorDrawable(-0xdbdddc)

    override val iconBackground: Drawable?
        get() = null

    /**
     * -0x3d2ad is 0xFFFC2D53, an opaque red-pink CTA fill.
     */
    override val cTABackground: Drawable
        get() = ColorDrawable(-0x3d2ad)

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
