/*
 * Runs one ObjectAnimator at a time on a ShimmerTarget view, sweeping a float property from 0 to
 * the view's width with the configured duration and repeat count. If the target is not yet
 * initialized, start registers a setup callback, so the animation begins once the target reports
 * setup; otherwise it starts at once. When the animation ends, the target stops shimmering, is
 * redrawn once, and the animator reference is cleared so start can run again.
 */
package com.gardavio.android.armada.shimmer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Build
import android.view.View

import com.`fun`.pocket.games.StringFog

/**
* 动画结束后会设置shimmer为false并invalidate一次
* target尚未初始化时，动画会在setup完成后启动
*/
internal class ShimmerAnimator {

    private var animator: ObjectAnimator? = null
    val isRunning: Boolean
        get() = animator?.isRunning ?: false

    var duration = DEFAULT_DURATION
        private set

    /**
     * -1 is ObjectAnimator's infinite repeat value, so by default the animation never ends on its
     * own and only cancel stops it.
     */
    private var repeatCount = -1

    /**
     * set function
     */
    fun setDuration(duration: Long): ShimmerAnimator {
        this.duration = duration
        return this
    }

    fun setRepeatCount(repeatCount: Int): ShimmerAnimator {
        this.repeatCount = repeatCount
        return this
    }

    fun <V> start(target: V) where V : View, V : ShimmerTarget {
        // A second start while an animation is running is ignored; isRunning turns false once
        // onAnimationEnd clears animator.
        if (isRunning) return
        val runnable = Runnable {
            target.setShimmering(true)
            // The end value is the width at the moment the runnable runs, so a deferred start uses
            // the width known after setup.
            animator = ObjectAnimator.ofFloat(target, StringFog.decrypt(""), 0F, target.width.toFloat()).also {
                it.repeatCount = repeatCount
                it.duration = duration
                it.startDelay = 0
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        target.setShimmering(false)
                        // postInvalidate is used below Jelly Bean and postInvalidateOnAnimation
                        // from Jelly Bean on; either way the next draw drops the shader now that
                        // shimmering is off.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            target.postInvalidate()
                        } else {
                            target.postInvalidateOnAnimation()
                        }
                        animator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        // do nothing
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // do nothing
                    }
                })
                it.start()
            }

        }
        if (!target.isInitialized()) {
            // This replaces any callback already set on the target, so only the latest pending
            // start will run.
            target.setAnimationSetupCallback(SetupCallback(runnable))
        } else {
            runnable.run()
        }
    }

    fun cancel() {
        // Cancelling also delivers onAnimationEnd, which switches shimmering off and clears the
        // reference; with no animator this does nothing.
        animator?.cancel()
    }

    class SetupCallback(private val runnable: Runnable) : ShimmerGradient.Callback2 {
        override fun onSetup(view: View) {
            runnable.run()
        }

    }

    companion object {
        private var DEFAULT_DURATION = 1_000L
    }
}
