/*
 * Wraps a media view made by an IArmada factory in a FrameLayout, creating it lazily on the first
 * call that passes an IArmada. Fit type, media style and corner settings come from XML attributes
 * and are pushed to the inner view once at creation, before it is added as a child. After that,
 * the public setters forward straight to that view. If the factory returns null, every forwarding
 * call does nothing instead of failing.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle

/**
 *
 * A wrapper for the material MediaView.
 *
 */
class ArmadaMdViewCompat : FrameLayout {

    private var mMaterialMediaView: IMaterialMediaView? = null
    private var mRadius = (0).toFloat()
    /**
     * Corner flags default to false here, while the image wrapper defaults them to true.
     */
    private var mLeftTop = false
    private var mRightTop = false
    private var mLeftBottom = false
    private var mRightBottom = false
    private var mFitType = 1
    private var mMediaStyle = MediaStyle.MEDIA_STYLE_ORIGINAL

    /**
     * Skips init, so the view starts with radius 0, no corners, fit type 1 and the original media
     * style.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ArmadaMdViewCompat)
        mRadius =
            array.getDimension(R.styleable.ArmadaMdViewCompat_fluytCornerRadius, (0).toFloat())
        mLeftTop = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftTop, false)
        mRightTop = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightTop, false)
        mLeftBottom =
            array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftBottom, false)
        mRightBottom =
            array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightBottom, false)
        mFitType = array.getInt(R.styleable.ArmadaMdViewCompat_fitType, 1)
        // The stored style is a plain Int, so the MediaStyle constant serves as an Int default.
        mMediaStyle = array.getInt(R.styleable.ArmadaMdViewCompat_mediaStyle,
            MediaStyle.MEDIA_STYLE_ORIGINAL)
        array.recycle()
    }

    /**
     * Fit type, corners and style are set before the view is attached. Layout params copy this
     * wrapper's width and height, or use MATCH_PARENT when the wrapper has no params yet.
     */
    private fun getMaterialMediaView(armada: IArmada): IMaterialMediaView? {
        var mediaView = mMaterialMediaView
        if (mediaView == null) {
            mediaView = armada.createMaterialMediaView()
            mediaView?.let {
                mMaterialMediaView = it
                it.setFitType(mFitType)
                it.setCorners(mRadius, mLeftTop, mRightTop, mLeftBottom, mRightBottom)
                it.setMediaStyle(mMediaStyle)
                val view = it.view
                view.layoutParams = layoutParams?.let { lp ->
                    ViewGroup.LayoutParams(lp.width, lp.height)
                } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                addView(view)
            }
        }
        return mediaView
    }

    fun setCorners(
        radius: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean, armada: IArmada
    ) {
        getMaterialMediaView(armada)?.setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }

    fun setEmbeddedMaterial(material: IEmbeddedMaterial, armada: IArmada) {
        getMaterialMediaView(armada)?.setEmbeddedMaterial(material)
    }

    /**
     * The new fit type is not written back to mFitType. That field is read only at creation, which
     * has already happened by the time this call forwards.
     */
    fun setFitType(fitType: Int, armada: IArmada) {
        getMaterialMediaView(armada)?.setFitType(fitType)
    }

    /**
     * Does not create the view, so before the first creating call this does nothing. The cached
     * view stays referenced afterwards.
     */
    fun recycle() {
        mMaterialMediaView?.recycle()
    }

}
