/*
 * Loads one MoPub native ad for the placement and reports it as a MoPubNativeMaterial through
 * LoadImpl's callbacks. If the SDK is not yet initialised, initialisation is posted to the main
 * thread and loading resumes on the requesting thread's looper, or on the main looper if that
 * thread has none. loadNative builds a MoPubNative whose listener turns load and failure into
 * onLoadSucceed and onLoadFailed. It also registers a renderer that accepts static ads and
 * requests five assets. Errors from construction and from the request are caught and reported as
 * failures instead of being thrown.
 */
package com.gardavio.android.armada.impl.mopub

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.StaticNativeAd
import java.util.EnumSet

class MoPubNativeLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.mp
    }

    override fun onTimeOut() {

    }

    private var moPubNative: MoPubNative? = null

    override fun requestMaterial(context: Context, id: Int) {
        // Captured now, because the init callback runs later and must post back to this thread.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        if (!MoPub.isSdkInitialized()) {
            Handler(Looper.getMainLooper()).post {
                val sdkConfiguration = SdkConfiguration.Builder(mPlacement).withLogLevel(MoPubLog.LogLevel.NONE).build()
                MoPub.initializeSdk(context, sdkConfiguration, object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                        // Continue loading on the thread that issued the request
                        Handler(looper).post { loadNative(context, id) }
                    }
                })
            }
        } else {
            loadNative(context, id)
        }
    }


    private fun loadNative(context: Context, id: Int) {
        SdkInitializer.prepare()
        // The previous request's native object is destroyed before a new one replaces it, so
        // repeated requests keep at most one alive.
        moPubNative?.destroy()
        try {
            moPubNative = MoPubNative(context, mPlacement, object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(nativeAd: NativeAd?) {
                    // A null ad goes through the failure path and ends as onLoadFailed with an
                    // empty message.
                    if (nativeAd == null) {
                        onNativeFail(null)
                        return
                    }
                    onLoadSucceed(wrapAd(nativeAd))
                }

                override fun onNativeFail(errorCode: NativeErrorCode?) {
                    onLoadFailed(errorCode?.toString() ?: "")
                }
            })
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
            onLoadFailed(e)
            return
        }
        if (moPubNative == null) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        // Registers a renderer that accepts only StaticNativeAd, whose assets the material then
        // reads directly.
        moPubNative?.registerAdRenderer(NativeAdRenderer())
        // Asks for the title, text, icon, main image and call-to-action, which are exactly the
        // fields MoPubNativeMaterial exposes.
        val requestParameters =
                RequestParameters.Builder().desiredAssets(
                        EnumSet.of(
                                RequestParameters.NativeAdAsset.TITLE,
                                RequestParameters.NativeAdAsset.TEXT,
                                RequestParameters.NativeAdAsset.ICON_IMAGE,
                                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                        )
                ).build()
        try {
            moPubNative?.makeRequest(requestParameters)
        } catch (e: Exception) {
            e.printStackTrace()
            onLoadFailed(e)
        }
    }

    private fun wrapAd(baseNativeAd: NativeAd): MoPubNativeMaterial {
        return MoPubNativeMaterial(baseNativeAd).apply {
            // The event listener is constructed with the new material, so the ad's events are tied
            // to that material.
            baseNativeAd.setMoPubNativeEventListener(NativeEventListener(this))
        }
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun getMaxTimeOutTime(): Long {
        return maxTimeOut
    }

    override fun getSspId(): Int {
        return 5
    }

    /**
     * Creates an empty LinearLayout and draws nothing into it; the assets are exposed through the
     * material instead.
     */
    class NativeAdRenderer : MoPubAdRenderer<BaseNativeAd> {

        override fun supports(nativeAd: BaseNativeAd): Boolean {
            return nativeAd is StaticNativeAd
        }

        override fun createAdView(context: Context, parent: ViewGroup?): View {
            return LinearLayout(context)
        }

        override fun renderAdView(view: View, nativeAd: BaseNativeAd) {

        }

    }

    companion object {
        /**
         * 10 * 1000 ms = 10 seconds. It is held in the companion, so every loader returns the same
         * value.
         */
        private var maxTimeOut = 10 * 1000L
    }

}
