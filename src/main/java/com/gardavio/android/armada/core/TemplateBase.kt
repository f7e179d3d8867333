package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView

/**
 * Maps an inflated material layout to its parts.
 */
interface TemplateBase {

    fun getIconView(view: View): View?

    fun getMediaView(view: View): View?

    fun getTitleView(view: View): View?

    fun getDescriptionView(view: View): View?

    fun getCTAView(view: View): View?

    fun getAdChoiceView(view: View): View?

    fun getAdTagView(view: View): View?

    fun getOptIconView(view: View): ImageView?

    fun getFlurryBrandLogo(view: View): ImageView?

    fun getTitleBar(view: View): View?
}
