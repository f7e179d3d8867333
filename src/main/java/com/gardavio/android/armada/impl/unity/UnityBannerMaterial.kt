/*
 * Wraps a Unity banner view as a strip material that can be placed into a host container and moved
 * between containers. A shared moving flag separates a deliberate move in addStrip from a real
 * detach, and only a detach outside a move removes the listener and calls UnityBanners.destroy().
 * notifyShown and notifyClicked forward outside events to the base class's shown and click
 * reporting.
 */
package com.gardavio.android.armada.impl.unity

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.unity3d.services.banners.UnityBanners

class UnityBannerMaterial(private val adView: View) : StripMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_UNITY_BANNER

    override fun getAdView(): View = adView

    /**
     * True only while addStrip removes the view from its old parent, so the detach that this
     * removal fires does not destroy the banner.
     */
    private var moving = false

    init {
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                if (moving) return
                adView.removeOnAttachStateChangeListener(this)
                UnityBanners.destroy()
            }

            override fun onViewAttachedToWindow(v: View) {
            }

        })
    }

    fun notifyShown() {
        onSSPShown()
    }

    fun notifyClicked() {
        onClick()
    }

    /**
     * Returns false only when the view already has a parent that is not a ViewGroup, because it
     * cannot be removed from it. In every other case the view ends up inside container.
     */
    override fun addStrip(container: ViewGroup): Boolean {
        val adViewParent = adView.parent
        if (adViewParent != null) {
            return if (adViewParent is ViewGroup) {
                moving = true
                adViewParent.removeView(adView)
                moving = false
                container.addView(adView)
                true
            } else {
                false
            }
        }
        container.addView(adView)
        return true
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
        val adViewParent = adView.parent
        if (adViewParent != null && adViewParent is ViewGroup) {
            // Removal and UnityBanners.destroy() run later on mainHandler's thread. If the view
            // has no ViewGroup parent, nothing is removed or destroyed here.
            mainHandler.post {
                adViewParent.removeView(adView)
                UnityBanners.destroy()
            }
        }
    }

}
