/*
 * A View that paints a moving diagonal highlight over its own content. It passes every
 * ShimmerTarget call to a ShimmerGradient that shares this view's Paint. Changing gradientX
 * invalidates the view, and draw shifts the shader before painting a rounded rectangle over the
 * content while shimmering. The gradient is rebuilt on every size change, and the first one marks
 * the target initialized and fires any pending setup callback.
 */
package com.gardavio.android.armada.shimmer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.gardavio.android.armada.R

/**
 * 用于显示Gleam动画的View
 * ShimmerAnimator还可以作用于任何View，但是需要View实现ShimmerTarget的功能
 */
class ArmadaGleamView : View, ShimmerTarget {

    // 只有在实际用到才初始化
    private val paintLazy = lazy { Paint() }

    /**
     * Reading paint here creates the lazy Paint as soon as the view is constructed.
     */
    private val shimmer = ShimmerGradient(this, paint)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setGradientX(gradientX: Float) {
        shimmer.setGradientX(gradientX)
    }

    override fun getGradientX(): Float {
        return shimmer.getGradientX()
    }

    override fun setShimmering(shimmering: Boolean) {
        shimmer.setShimmering(shimmering)
    }

    override fun isShimmering(): Boolean {
        return shimmer.isShimmering()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the gradient for the new height; only the first call runs the setup callback.
        shimmer.initializeOnce()
    }

    override fun draw(canvas: Canvas) {
        // Runs before drawing so this frame uses the current gradientX, or has no shader when not
        // shimmering.
        shimmer.updateShaderMatrix()
        super.draw(canvas)
        if (shimmer.isShimmering()) {
            // The highlight uses the ad_corner radius and is drawn after the view's own content,
            // so it lies on top.
            val radius = resources.getDimension(R.dimen.ad_corner)
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        }
    }

    override fun isInitialized(): Boolean {
        return shimmer.isInitialized()
    }

    override fun setAnimationSetupCallback(callback: ShimmerGradient.Callback2) {
        shimmer.setCallback(callback)
    }

    private val paint: Paint
        get() = paintLazy.value

}
