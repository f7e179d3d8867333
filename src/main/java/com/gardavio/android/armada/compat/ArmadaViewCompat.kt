/*
 * Hosts a styled material view made by an IArmada factory inside a FrameLayout, keeping text
 * colors, backgrounds, tag look, CTA shimmer and CTA elevation as fields. Values start from
 * built-in color and drawable resources, are overridden by XML attributes, and can later be
 * replaced all at once by setMaterialViewStyle. The inner view is created lazily by the first call
 * that passes an IArmada, and it gets a style object whose getters read these fields live.
 * Creation also copies this wrapper's layout size to the child and adds it.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam

/**
 * Both the class and setMaterial are open, so subclasses can override setMaterial and still reuse
 * the lazy creation path.
 */
open class ArmadaViewCompat : FrameLayout {

    private var mMaterialView: IMaterialView? = null
    private var mTitleColor = 0
    private var mCtaColor = 0
    private var mDescriptionColor = 0
    private var mBackground: Drawable? = null
    private var mIconBackground: Drawable? = null
    private var mTitleBarBackground: Drawable? = null
    private var mCtaBackground: Drawable? = null
    private var mCtaShimmer = false
    private var mCtaElevation = 0
    private var mTagTextColor = 0
    private var mTag: Drawable? = null

    /**
     * Unlike the image and media wrappers, the code-only constructor still runs init, so the
     * default colors and drawables load even without XML.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Resource defaults load first so that each attribute read below can fall back to them. The
     * icon and title bar backgrounds have no resource default and stay null unless set in XML.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val resources = context.resources
        mTitleColor = resources.getColor(R.color.white_ad_text_color)
        mDescriptionColor = resources.getColor(R.color.white_ad_text_color)
        mCtaColor = resources.getColor(R.color.white_ad_cta_color)
        mBackground = resources.getDrawable(R.drawable.white_material_bg)
        mCtaBackground = resources.getDrawable(R.drawable.white_material_cta_bg)
        mTag = resources.getDrawable(R.drawable.material_tag_bg)
        mTagTextColor = resources.getColor(R.color.material_tag_text_color)
        mCtaShimmer = false
        mCtaElevation = 0
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.ArmadaViewCompat)
            mTitleColor = array.getColor(
                R.styleable.ArmadaViewCompat_adTitleTextColor,
                mTitleColor
            )
            mCtaColor = array.getColor(
                R.styleable.ArmadaViewCompat_adCtaTextColor,
                mCtaColor
            )
            mDescriptionColor = array.getColor(
                R.styleable.ArmadaViewCompat_adDescriptionTextColor,
                mDescriptionColor
            )
            // Background attributes are read as resource ids, with 0 meaning absent. Each id is
            // then resolved by drawableFromStyle, which keeps the current default when the id is
            // 0.
            var background = array.getResourceId(
                R.styleable.ArmadaViewCompat_adBackground, 0
            )
            mBackground = drawableFromStyle(resources, background, mBackground)
            background = array.getResourceId(
                R.styleable.ArmadaViewCompat_adCtaBackground, 0
            )
            mCtaBackground = drawableFromStyle(resources, background, mCtaBackground)
            background = array.getResourceId(
                R.styleable.ArmadaViewCompat_adIconBackground, 0
            )
            mIconBackground = drawableFromStyle(resources, background, mIconBackground)
            background = array.getResourceId(R.styleable.ArmadaViewCompat_adTag, 0)
            mTag = drawableFromStyle(resources, background, mTag)
            mTagTextColor = array.getColor(R.styleable.ArmadaViewCompat_adTagTextColor, mTagTextColor)
            background = array.getResourceId(
                R.styleable.ArmadaViewCompat_adTitleBarBackground, 0
            )
            mTitleBarBackground = drawableFromStyle(resources, background, mTitleBarBackground)
            mCtaShimmer = array.getBoolean(R.styleable.ArmadaViewCompat_ctaShimmer, false)
            // Elevation is read as a resource id and resolved to pixels, so only a reference to a
            // dimension resource changes it. An absent attribute gives 0.
            mCtaElevation = dimenFromStyle(resources, array.getResourceId(R.styleable.ArmadaViewCompat_ctaElevation, 0), 0)
            array.recycle()
        }
    }

    /**
     * Tries the id first as a drawable, then as a color wrapped in a ColorDrawable. Returns def
     * when the id is not positive or neither lookup finds it, and prints lookup failures instead
     * of rethrowing them.
     */
    private fun drawableFromStyle(resources: Resources, res: Int, def: Drawable?): Drawable? {
        if (res <= 0) {
            return def
        }
        try {
            val drawable = resources.getDrawable(res)
            if (drawable != null) {
                return drawable
            }
        } catch (exception: Resources.NotFoundException) {
            exception.printStackTrace()
        }
        try {
            val color = resources.getColor(res)
            return ColorDrawable(color)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return def
    }

    /**
     * Returns the dimension in whole pixels, or def when the id is not positive or is not found.
     */
    private fun dimenFromStyle(resources: Resources, res: Int, def: Int): Int {
        if (res <= 0) {
            return def
        }
        try {
            return resources.getDimensionPixelSize(res)
        } catch (exception: Resources.NotFoundException) {
            exception.printStackTrace()
        }
        return def
    }

    private fun getMaterialView(
        armada: IArmada
    ): IMaterialView {
        if (mMaterialView == null) {
            // The getters read the fields on each access instead of copying them, so whatever
            // holds this object sees later changes to the fields.
            mMaterialView = armada.createMaterialView(
                    object : IMaterialViewStyle {

                    override val titleTextColor: Int
                        get() = mTitleColor

                    override val titleBackground: Drawable?
                        get() = mTitleBarBackground

                    override val cTATextColor: Int
                        get() = mCtaColor

                    override val descriptionTextColor: Int
                        get() = mDescriptionColor

                    override val background: Drawable?
                        get() = mBackground

                    override val cTABackground: Drawable?
                        get() = mCtaBackground

                    override val iconBackground: Drawable?
                        get() = mIconBackground

                    override val tagBackground: Drawable?
                        get() = mTag

                    override val tagTextColor: Int
                        get() = mTagTextColor

                    override val cTAElevation: Int
                        get() = mCtaElevation

                    override fun shimmerEnabled(): Boolean {
                        return mCtaShimmer
                    }

                })
            val view = mMaterialView?.run {
                view
            }

            view?.let {
                // The child gets only width and height from this wrapper's params, or MATCH_PARENT
                // for both when the wrapper has no params yet.
                val aLayoutParams = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.layoutParams = ViewGroup.LayoutParams(aLayoutParams.width, aLayoutParams.height)
                addView(it)
            }
        }
        // If the factory returns null, mMaterialView stays null and this cast throws. Nothing is
        // cached, so a later call tries again.
        return mMaterialView as IMaterialView
    }

    fun setRootViewCached(cached: Boolean, armada: IArmada) {
        getMaterialView(armada).setRootViewCached(cached)
    }

    /**
     * Needs no IArmada and never creates the view. Before creation it only updates the fields that
     * creation reads; afterwards it also forwards the style to the existing view.
     */
    fun setMaterialViewStyle(style: IMaterialViewStyle) {
        mTitleColor = style.titleTextColor
        mDescriptionColor = style.descriptionTextColor
        mCtaColor = style.cTATextColor
        mBackground = style.background
        mCtaBackground = style.cTABackground
        mIconBackground = style.iconBackground
        mTitleBarBackground = style.titleBackground
        mTag = style.tagBackground
        mTagTextColor = style.tagTextColor
        mCtaShimmer = style.shimmerEnabled()
        mCtaElevation = style.cTAElevation
        mMaterialView?.setMaterialViewStyle(style)
    }

    open fun setMaterial(
        material: IEmbeddedMaterial, channelID: String, armada: IArmada
    ): Boolean {
        return getMaterialView(armada).setMaterial(material, channelID)
    }

    fun setShimmerParam(param: IShimmerParam, armada: IArmada) {
        getMaterialView(armada).setShimmerParam(param)
    }

}
