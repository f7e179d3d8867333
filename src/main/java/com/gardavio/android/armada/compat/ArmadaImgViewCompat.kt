/*
 * Holds an image view made by an IArmada factory inside a FrameLayout, creating it on the first
 * call that passes an IArmada and caching it for later calls. The corner radius and the four
 * per-corner flags are read from XML attributes at construction and applied once, when the inner
 * view is created. Every public method goes through getMaterialImageView, so any of them can be
 * the first call that creates the view and attaches it.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener

/**
 *
 * A wrapper for the material image view.
 *
 */
class ArmadaImgViewCompat : FrameLayout {

    /**
     * Null until the first public call creates the view. Once set, it is reused, so the IArmada
     * passed to later calls is ignored.
     */
    private var mMaterialImageView: IMaterialImageView? = null
    private var mRadius = (0).toFloat()
    private var mLeftTop = true
    private var mRightTop = true
    private var mLeftBottom = true
    private var mRightBottom = true

    /**
     * This constructor skips init, so the corners keep their field defaults: radius 0 with all
     * four flags true.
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
        val array = context.obtainStyledAttributes(attrs, R.styleable.ArmadaImgViewCompat)
        mRadius =
            array.getDimension(R.styleable.ArmadaImgViewCompat_fluytCornerRadius, (0).toFloat())
        mLeftTop = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftTop, true)
        mRightTop = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightTop, true)
        mLeftBottom =
            array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftBottom, true)
        mRightBottom =
            array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightBottom, true)
        array.recycle()
    }

    /**
     * Layout params are copied from this wrapper's own params when the view is created, width and
     * height only. A wrapper sized 200x100 gets a 200x100 child, and a wrapper with no params yet
     * gets a child that fills it.
     */
    private fun getMaterialImageView(
        armada: IArmada
    ): IMaterialImageView {
        var imageView = mMaterialImageView
        if (imageView == null) {
            imageView = armada.createMaterialImageView()
            imageView?.let {
                mMaterialImageView = it
                it.setCorners(mRadius, mLeftTop, mRightTop, mLeftBottom, mRightBottom)
                val view = it.view
                view.layoutParams = layoutParams?.let { lp ->
                    ViewGroup.LayoutParams(lp.width, lp.height)
                } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                addView(view)
            }
        }
        // If the factory returned null, nothing is cached and this cast throws, so the next call
        // asks the factory again.
        return imageView as IMaterialImageView
    }

    fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener, armada: IArmada) {
        getMaterialImageView(armada).setImageBitmapChangeListener(listener)
    }

    fun stopLoading(armada: IArmada) {
        getMaterialImageView(armada).stopLoading()
    }

    fun getImageBitmap(armada: IArmada): Bitmap? {
        return getMaterialImageView(armada).imageBitmap
    }

    fun setCorners(radius: Float, armada: IArmada) {
        getMaterialImageView(armada).setCorners(radius)
    }

    fun setCorners(
        radius: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean, armada: IArmada
    ) {
        getMaterialImageView(armada).setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }


    fun getImageView(armada: IArmada): ImageView {
        return getMaterialImageView(armada).view
    }

}
