/*
 * Wraps a loaded AdMob UnifiedNativeAd as an embedded material whose title, text, icon and image
 * fields read straight from the native ad. getMedia gives the app a MediaView marked with the
 * shared mediaTag. wrapMaterialView later finds that view by the tag inside the app's container,
 * nests the container in a UnifiedNativeAdView, assigns the headline, icon, body and action views
 * and attaches the ad. A weak reference to the found MediaView lets destroy, after reporting and
 * destroying the native ad, clear any WebView and child views on the main thread. Both
 * registerView methods bind nothing and return true.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.MaterialReporter
import com.gardavio.android.armada.impl.WebViewUtils
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.lang.ref.WeakReference

class AdmobEmbeddedMaterial(
    private var nativeAd: UnifiedNativeAd?, private val materialStyle: Int
) : EmbeddedMaterialImpl() {
    /**
     * Being weak, it does not keep the app's view tree reachable; it is set only when
     * wrapMaterialView found a tagged MediaView.
     */
    private var mediaViewRef:WeakReference<MediaView>? = null


    override val iconUrl: String? get() {
        return nativeAd?.icon?.uri.toString()
    }

    override val bannerUrl: String? get() {
        val images = nativeAd?.images

        // Only the first image is used; a null ad, null list or empty list gives null.
        return if (images?.isNotEmpty() == true) {
            images[0].uri.toString()
        } else null
    }

    override val actionTitle: String? get() {
        return nativeAd?.callToAction
    }

    override val title: String? get() {
        return nativeAd?.headline
    }

    override val description: String? get() {
        return nativeAd?.body
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_EMBEDDED
    }

    override fun registerView(context: Context, view: View): Boolean {
        return true
    }

    override fun unRegisterView() {

    }

    override fun registerView(
        context: Context, view: View, clickViews: List<View>
    ): Boolean {
        return true
    }

    override fun wrapMaterialView(
        container: View,
        headline: View?,
        icon: View?,
        background: View?,
        body: View?,
        action: View?
    ): View? {
        try {
            val adUnifiedAdView = UnifiedNativeAdView(container.context)
            // The container becomes a child of the UnifiedNativeAdView, so the caller must put the
            // returned view into its layout in place of the container.
            adUnifiedAdView.addView(container)


            // Looks up the MediaView made by getMedia through its shared tag; if the app did not
            // put it inside the container, the ad view gets no media view.
            val mediaView = container.findViewWithTag<MediaView>(mediaTag)

            if (mediaView != null) {
                adUnifiedAdView.mediaView = mediaView
                mediaViewRef = WeakReference(mediaView)
            }

            adUnifiedAdView.headlineView = headline
            adUnifiedAdView.iconView = icon
            adUnifiedAdView.callToActionView = action
            adUnifiedAdView.bodyView = body

            nativeAd?.let {
                adUnifiedAdView.setNativeAd(it)
            }

            // The wrapper copies the container's width and height. When the container has no
            // params, it gets MATCH_PARENT in both directions and the wrapper is given none.
            val params = container.layoutParams
            if (params != null) {
                adUnifiedAdView.layoutParams = ViewGroup.LayoutParams(params.width, params.height)
            } else {
                container.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            // Only styles 2 and 3 attach a ViewLayoutListener that is given the wrapper view; any
            // other style value skips it.
            if (materialStyle == 3 || materialStyle == 2) {
                container.addOnLayoutChangeListener(ViewLayoutListener(adUnifiedAdView))
            }
            return adUnifiedAdView
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun getMedia(context: Context): ISSPMedia? {
        return EmbeddedMediaView(context)
    }

    override fun destroy() {
        // Nulling nativeAd makes reporting and destroying happen at most once; later calls go
        // straight to the posted cleanup.
        if (nativeAd != null) {
            MaterialReporter.reportEmbeddedMaterial(this)
            nativeAd?.destroy()
            nativeAd = null
        }

        // The cleanup is posted to the main looper, so destroy can be called from another thread.
        // It runs only if the MediaView is still reachable, destroying any WebView inside it
        // before removing its children.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                mediaViewRef?.get()?.let { view ->
                    val webView = WebViewUtils.findWebView(view)

                    if (webView != null) {
                        WebViewUtils.destroyWebView(webView)
                    }
                    mediaViewRef?.get()?.removeAllViews()
                    mediaViewRef = null
                }
            }
        })
    }

    /**
     * The media view handed to the app, carrying the tag that wrapMaterialView searches for;
     * loadMedia and recycle do nothing.
     */
    private inner class EmbeddedMediaView(context: Context) : ISSPMedia {

        private val mediaView:MediaView = MediaView(context)

        init {
            mediaView.tag = mediaTag
        }

        override fun getMediaView(): View? {
            return mediaView
        }

        override fun supportCut(): Boolean {
            return false
        }

        override fun loadMedia() {

        }

        override fun recycle() {

        }

    }

    companion object {
        /**
         * One tag shared by every instance, assigned once when the companion is initialized.
         */
        private var mediaTag: String = StringFog.decrypt("")

    }
}
