/*
 * Adapts a MoPub NativeAd to the embedded material interface. It exposes the ad's static assets,
 * registers a parent view with the ad, adds the privacy icon and releases the ad. Every asset
 * getter reads the StaticNativeAd found at construction. For any other ad type they all return
 * null and registerView returns false.
 */
package com.gardavio.android.armada.impl.mopub

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialReporter
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeRendererHelper
import com.mopub.nativeads.StaticNativeAd

class MoPubNativeMaterial(private var nativeAd: NativeAd?) : EmbeddedMaterialImpl() {

    private var staticNativeAd: StaticNativeAd? = null

    init {
        nativeAd?.apply {
            val baseNativeAd: Any? = baseNativeAd
            // Only a StaticNativeAd is kept; any other base ad type leaves staticNativeAd null.
            if (baseNativeAd != null && baseNativeAd is StaticNativeAd) {
                staticNativeAd = baseNativeAd
            }
        }
    }

    override val iconUrl: String?
        get() = staticNativeAd?.iconImageUrl
    override val bannerUrl: String?
        get() = staticNativeAd?.mainImageUrl
    override val actionTitle: String?
        get() = staticNativeAd?.callToAction
    override val title: String?
        get() = staticNativeAd?.title
    override val description: String?
        get() = staticNativeAd?.text

    override fun getMaterialType(): Int =
        MaterialType.TYPE_MOPUB_EMBEDDED

    override fun registerView(context: Context, parent: View): Boolean {
        // True only when a static ad exists and prepare has run on the parent.
        return staticNativeAd?.apply {
            prepare(parent)
        } != null
    }

    override fun unRegisterView() {

    }

    override fun destroy() {
        // Reported before the fields are cleared. A second destroy reports again but finds nothing
        // left to release.
        MaterialReporter.reportEmbeddedMaterial(this)
        staticNativeAd?.destroy()
        nativeAd?.destroy()
        staticNativeAd = null
        nativeAd = null
    }

    override fun setUpExtraLogo(logo: View) {
        // The logo must be an ImageView, or the cast throws ClassCastException. Nothing happens
        // when there is no static ad.
        staticNativeAd?.apply {
            NativeRendererHelper.addPrivacyInformationIcon(
                    logo as ImageView,
                    this.privacyInformationIconImageUrl,
                    this.privacyInformationIconClickThroughUrl
            )
        }
    }
}
