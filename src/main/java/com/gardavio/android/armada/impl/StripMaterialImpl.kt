/*
 * Base for banner-like strip materials. Subclasses add their view to a container, expose it, and
 * follow resume and pause. They report the load result through onStripLoaded or onStripFailed,
 * which reach the listener only if one is set.
 */
package com.gardavio.android.armada.impl

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import kotlin.LazyThreadSafetyMode

abstract class StripMaterialImpl : MaterialImpl() {

    private var mStripMaterialImplListener: IStripMaterialImplListener? = null
    /**
     * Built on first access. The synchronized lazy gives concurrent first callers the same
     * Handler, bound to the main looper, so subclasses can post work to the UI thread.
     */
    protected val mainHandler: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Handler(Looper.getMainLooper())
    }

    abstract fun addStrip(container: ViewGroup): Boolean

    abstract fun getAdView(): View?

    abstract fun resume()

    abstract fun pause()

    fun setStripMaterialImplListener(listener: IStripMaterialImplListener) {
        mStripMaterialImplListener = listener
    }

    fun onStripLoaded() {
        if (mStripMaterialImplListener != null) {
            mStripMaterialImplListener?.stripLoaded()
        }
    }

    fun onStripFailed(errorMessage: String) {
        if (mStripMaterialImplListener != null) {
            mStripMaterialImplListener?.stripFailed(errorMessage)
        }
    }

}
