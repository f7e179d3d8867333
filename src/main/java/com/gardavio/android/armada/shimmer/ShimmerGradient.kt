/*
 * Holds the shimmer state for one view and its Paint: the gradient position, the shimmering flag
 * and a LinearGradient sized to the view's height. initializeOnce builds the shader and, on its
 * first call only, marks setup done and calls the stored Callback2. updateShaderMatrix then either
 * moves that shader by the position or removes it from the paint before each draw.
 */
package com.gardavio.android.armada.shimmer

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

class ShimmerGradient(
    private val view: View,
    private val paint: Paint
) {

    private var gradientX = 0F
    private var shader: LinearGradient? = null
    private var shimmering = false
    private var initialized = false
    private var callback: Callback2? = null
    private val matrix = Matrix()

    fun getGradientX() = gradientX

    fun setGradientX(gradientX: Float) {
        this.gradientX = gradientX
        view.invalidate()
    }

    fun setShimmering(shimmering: Boolean) {
        this.shimmering = shimmering
    }

    fun isShimmering() = shimmering

    private fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun isInitialized() = initialized

    fun setCallback(callback: Callback2) {
        this.callback = callback
    }

    private fun updateShader() {
        // The gradient runs diagonally from (-height, 0) to (0, height), going edge, centre, edge.
        // For a 100px tall view the band spans x from -100 to 0 along the top, and CLAMP extends
        // the edge colour beyond it.
        shader = LinearGradient(
            -view.height.toFloat(), 0f, 0f,
            view.height.toFloat(),
            intArrayOf(EDGE_COLOR, CENTER_COLOR, EDGE_COLOR),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
    }

    fun initializeOnce() {
        updateShader()
        if (!initialized) {
            initialized = true
            // A callback set after this point is never called, because initialized stays true.
            callback?.onSetup(view)
        }
    }

    // 闪烁时按gradientX平移渐变，否则移除shader
    fun updateShaderMatrix() {
        if (shimmering) {
            // Puts the shader back after a non-shimmering frame set it to null.
            if (paint.shader == null) { paint.shader = shader }
            // The position is doubled, so at gradientX = 50 the band shifts 100px right.
            matrix.setTranslate(gradientX * 2, 0f)
            shader?.setLocalMatrix(matrix)
        } else {
            paint.shader = null
        }
    }

    interface Callback2 {

        fun onSetup(view: View)
    }

    companion object {
        private var CENTER_COLOR = 0x88ffffff.toInt()
        private var EDGE_COLOR = 0x11ffffff
    }

}
