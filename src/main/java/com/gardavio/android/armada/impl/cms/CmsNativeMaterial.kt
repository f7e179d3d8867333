/*
 * Adapts a CMS NativeAd to the EmbeddedMaterialImpl fields that the host view reads, such as icon,
 * banner, texts and aspect ratio. Clicks on the registered view go to the SDK and then to the
 * base, impressions are forwarded through onRecordImpression, and destroy only reports the
 * material.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.view.View
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialReporter
import java.util.concurrent.TimeUnit

class CmsNativeMaterial(private val ad: NativeAd) : EmbeddedMaterialImpl() {

    override val iconUrl: String? get() {
        return ad.icon?.url
    }

    override val bannerUrl: String? get() {
        return ad.main?.url
    }

    override val heightWidthRatio: Float get() {
        // Height over width of the main image, for example 628 by 1200 gives about 0.523; a
        // missing image or a zero width falls back to the base value, which avoids dividing by
        // zero.
        return if (ad.main != null && ad.main.w > 0) {
            ad.main.h.toFloat() / ad.main.w
        } else {
            super.heightWidthRatio
        }
    }

    override val actionTitle: String? get() {
        return ad.cta
    }

    override val title: String? get() {
        return ad.title
    }

    override val description: String? get() {
        return ad.desc
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NATIVE
    }

    override fun getDefaultExpireTime(): Long {
        return TimeUnit.MINUTES.toMillis(15)
    }

    override fun registerView(context: Context, view: View): Boolean {
        // Only a click listener is set, so unRegisterView has nothing to undo.
        view.setOnClickListener(ClickListener(this))
        return true
    }

    override fun unRegisterView() {
        // do nothing
    }

    override fun destroy() {
        MaterialReporter.reportEmbeddedMaterial(this)
    }

    override fun onRecordImpression() {
        ad.onExposure()
    }

    private class ClickListener(val outer: CmsNativeMaterial) : View.OnClickListener {

        override fun onClick(view: View) {
            // The SDK is told about the click before the base's onClick runs.
            outer.ad.onClick()
            outer.onClick()
        }
    }

}
