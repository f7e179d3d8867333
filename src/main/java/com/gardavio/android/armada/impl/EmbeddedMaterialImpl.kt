/*
 * Abstract base for native-style materials: subclasses must supply title, description, icon,
 * banner and action text and implement registering and unregistering a view. Rating, aspect ratio,
 * media, clickable registration, view wrapping and the extra logo have defaults that return
 * neutral values or do nothing.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.view.View

abstract class EmbeddedMaterialImpl: MaterialImpl(){

    abstract val title: String?
    abstract val description: String?
    abstract val iconUrl: String?
    abstract val bannerUrl: String?
    abstract val actionTitle: String?
    open val rating: Double
        get() = 0.0

    /**
     * Height divided by width; for example, a 300 px wide view is about 157 px tall.
     */
    open val heightWidthRatio: Float
        get() = 0.5233333f

    open fun getMedia(context: Context): ISSPMedia? {
        return null
    }

    abstract fun registerView(context: Context, nativeView: View): Boolean

    open fun registerView(context:Context, nativeView: View,clickables: List<View>): Boolean {

        return false
    }

    abstract fun unRegisterView()

    open fun wrapMaterialView(contentView: View, iconView: View?,titleView: View?,
                        descriptionView:View?, ctaView: View?, mediaView:View?): View?{
        return contentView
    }

    open fun setUpExtraLogo(plfIcon: View){

    }


}
