/*
 * Text colours, CTA elevation and nullable background drawables of a material view template, plus
 * a shimmer switch.
 */
package com.gardavio.android.armada.api

import android.graphics.drawable.Drawable

interface IMaterialViewStyle {

    val titleTextColor: Int

    val descriptionTextColor: Int

    val cTATextColor: Int

    val tagTextColor: Int

    val cTAElevation: Int

    val background: Drawable?

    val cTABackground: Drawable?

    val iconBackground: Drawable?

    val titleBackground: Drawable?

    val tagBackground: Drawable?

    fun shimmerEnabled(): Boolean
}
