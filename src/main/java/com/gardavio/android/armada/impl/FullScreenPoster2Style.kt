/*
 * Gives a fixed look for a full-screen poster material. It uses white for the icon background and
 * for the title, tag and CTA text, with tag and CTA drawables taken from resources. It has no
 * shimmer, no CTA elevation, and no background or title background. Each drawable getter builds a
 * new Drawable on every access.
 */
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

    override val iconBackground: Drawable get() = ColorDrawable(Color.WHITE)

    override val tagBackground: Drawable get() =
        resources.getDrawable(R.drawable.material_tag_bg)

    override val cTATextColor get() = Color.WHITE

    override val cTAElevation get() = 0

    override val cTABackground: Drawable get() =
        resources.getDrawable(R.drawable.full_screen_poster_2_cta_bg)

    /**
     * This is an ARGB value with alpha 0xb3 (179 of 255, about 70%) over black. toInt is needed
     * because the literal is beyond Int range as written.
     */
    override val descriptionTextColor get() = 0xb3000000.toInt()

    override val tagTextColor get() = Color.WHITE

    override val titleTextColor get() = Color.WHITE

    override val background: Drawable? get() = null

    override val titleBackground: Drawable? get() = null
}
