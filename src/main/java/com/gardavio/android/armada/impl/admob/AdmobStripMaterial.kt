/*
 * Wraps an AdMob AdView that is already loaded as a strip material that can be placed into a host
 * ViewGroup. addStrip sizes the view from the ad's own height, detaches it from any earlier
 * parent, attaches it, resumes it and reports the showing. resume and pause pass straight through
 * to the view. destroy posts its teardown to mainHandler, so the work runs later on that handler's
 * thread, not inside the caller.
 */
package com.gardavio.android.armada.impl.admob

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.R
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.WebViewUtils
import com.google.android.gms.ads.AdView

class AdmobStripMaterial(
    private val adView: AdView
) : StripMaterialImpl() {

    override fun getAdView(): View? = adView

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_STRIP
    }

    override fun addStrip(parent: ViewGroup): Boolean {
        // The AdSize height is in dp and R.dimen.one_dp gives the pixels in one dp. For example,
        // 50 dp at 3.0 px per dp gives 150 px. A height of zero or less falls back to
        // WRAP_CONTENT.
        val height = adView.adSize.height
        val heightRate = parent.context.resources.getDimension(R.dimen.one_dp)
        adView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (height > 0)
                (height * heightRate).toInt()
            else
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A View can have only one parent, and addView throws IllegalStateException while it is
        // still attached elsewhere, so it is detached first.
        adView.parent.apply {
            if (this is ViewGroup) {
                removeView(adView)
            }
        }
        parent.addView(adView)
        adView.resume()
        onSSPShown()
        return true
    }

    override fun resume() {
        adView.resume()
    }

    override fun pause() {
        adView.pause()
    }

    override fun destroy() {
        mainHandler.post {
            adView.parent?.let {
                it as ViewGroup
                it.removeView(adView)
            }
            WebViewUtils.findWebView(adView)?.let {
                WebViewUtils.destroyWebView(it)
            }

            // pause and destroy are wrapped in a try so that an exception from them does not skip
            // the final removeAllViews.
            try {
                adView.pause()
                adView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            adView.removeAllViews()
        }
    }
}
