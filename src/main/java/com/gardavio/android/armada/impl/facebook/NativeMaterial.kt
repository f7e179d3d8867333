/*
 * Adapts a loaded Audience Network NativeAd to the EmbeddedMaterialImpl interface. Text fields
 * come straight from the ad, and the icon and cover URLs are read by reflection from each image's
 * internal NativeAdImageApi. One MediaViewWrapper per material is created lazily and shared by
 * getMedia and registerView, so the MediaView handed out for display is the same one registered
 * with the ad. registerView, unRegisterView and destroy forward to the ad and log exceptions
 * instead of throwing. setUpExtraLogo makes a logo view open the ad's AdChoices link.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.internal.api.NativeAdImageApi
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia

class NativeMaterial(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    /**
     * Null until getMedia or registerView first runs, then reused by both for the life of the
     * material.
     */
    private var mediaWrapper: MediaViewWrapper? = null

    override val iconUrl: String? get() {
        val icon = nativeAd.adIcon
        return icon?.extractUrl()
    }

    override val bannerUrl: String? get() {
        val cover = nativeAd.adCoverImage
        return cover?.extractUrl()
    }

    /**
     * Height over width of the cover, e.g. 628 / 1200.0 gives about 0.52; a missing cover or a
     * side of zero or less falls back to the base value.
     */
    override val heightWidthRatio: Float get() {
        val cover = nativeAd.adCoverImage
        return if (cover != null && cover.width > 0 && cover.height > 0) {
            cover.height / cover.width.toFloat()
        } else super.heightWidthRatio
    }


    override val actionTitle: String? get() {
        return nativeAd.adCallToAction
    }

    override val title: String? get() {
        return nativeAd.adHeadline
    }

    override val description: String get() {
        return nativeAd.adBodyText
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_EMBEDDED
    }

    // Reads the url through the image's private NativeAdImageApi field
    private fun NativeAdBase.Image.extractUrl(): String? {
        try {
            val uriField =
                NativeAdBase.Image::class.java.getDeclaredField(StringFog.decrypt(""))
            uriField.isAccessible = true

            // The field holds the image's API object; if it is null, or the field is missing or
            // not accessible, null is returned and any exception is only logged.
            val nativeAdImageApi = uriField.get(this)
            if (nativeAdImageApi != null) {
                return (nativeAdImageApi as NativeAdImageApi).url
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return null
    }

    override fun getMedia(context: Context): ISSPMedia? {
        // Returns the same wrapper on every call, so the view the caller displays is the one
        // passed to registerViewForInteraction.
        var media = mediaWrapper ?: MediaViewWrapper(context)
        mediaWrapper = media
        return media
    }

    private fun Context.obtainMediaView(): MediaView {
        val media = mediaWrapper ?: MediaViewWrapper(this)
        mediaWrapper = media
        return media.getRawMediaView()
    }

    override fun registerView(context: Context, view: View): Boolean {
        return try {
            // Registers the whole view as clickable together with the shared MediaView; a
            // NullPointerException from the SDK is logged and reported as false.
            nativeAd.registerViewForInteraction(view, context.obtainMediaView())
            true
        } catch (e: NullPointerException) {
            e.printStackTrace()
            false
        }
    }

    override fun registerView(context: Context, view: View, views: List<View>): Boolean {
        // An empty list of clickable views returns false without calling the SDK.
        return if (views.isNotEmpty()) {
            try {
                nativeAd.registerViewForInteraction(
                    view,
                    context.obtainMediaView(),
                    views
                )
                true
            } catch (e: NullPointerException) {
                e.printStackTrace()
                false
            }
        } else false
    }

    override fun unRegisterView() {
        // Catches any exception, wider than the NullPointerException handled by destroy.
        try {
            nativeAd.unregisterView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun destroy() {
        try {
            nativeAd.destroy()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun setUpExtraLogo(logoView: View) {
        // TextUtils.isEmpty treats null as empty, so url is known non-null when the listener is
        // built; without a link or a host context the logo's click handling is left unchanged.
        val url = nativeAd.adChoicesLinkUrl
        val context = ArmadaInitializer.hostContext

        if (!TextUtils.isEmpty(url) && context != null) {
            logoView.setOnClickListener(
                AdChoicesClickListener(
                    url!!,
                    context
                )
            )
        }
    }

    /**
     * An inner class, so it shares this material's lifetime; its MediaView is built from the
     * context of the first call.
     */
    private inner class MediaViewWrapper(context: Context) : ISSPMedia {

        private val mediaView = MediaView(context)

        fun getRawMediaView(): MediaView {
            return mediaView
        }

        override fun loadMedia() {
        }

        override fun getMediaView(): View {
            return mediaView
        }

        override fun supportCut(): Boolean {
            return false
        }

        /**
         * Destroys only the MediaView, not the native ad, which is destroyed through destroy.
         */
        override fun recycle() {
            mediaView.destroy()
        }
    }
}
