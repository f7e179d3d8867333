/*
 * Contract a view fulfils so it can be animated by moving its gradient x position and switching
 * its shimmer state.
 */
package com.gardavio.android.armada.shimmer

/**
 * A view that ShimmerAnimator can animate.
 */
interface ShimmerTarget {

    fun setGradientX(gradientX: Float)

    fun getGradientX(): Float

    fun setShimmering(shimmering: Boolean)

    fun isShimmering(): Boolean

    fun isInitialized(): Boolean

    fun setAnimationSetupCallback(callback: ShimmerGradient.Callback2)
}
