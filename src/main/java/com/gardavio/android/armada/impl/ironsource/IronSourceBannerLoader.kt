/*
 * Loads one IronSource banner for a placement and hands it to the StrategyLoader callbacks as an
 * IronSourceBannerMaterial. requestMaterial needs a foreground activity and initialises the SDK
 * once for banners. It then checks the placement cap, picks a size from the strategy and starts
 * the load with this object as the listener. The SDK's loaded and failed callbacks are moved onto
 * the main thread before onLoadSucceed or onLoadFailed run. Once the material is built it becomes
 * the layout's listener, so later banner events no longer reach this loader.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.StrategyLoader
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

class IronSourceBannerLoader(id: Int, placement: String, strategy: StrS?) :
        StrategyLoader(id, placement, strategy), BannerListener {

    companion object {
        /**
         * Lives in the companion, so it is shared by every loader instance and IronSource.init
         * runs at most once in the process. It is set right after the call returns.
         */
        private var sdkInitialized = false
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.irs
    }

    override fun onTimeOut() {
        timedOut = true
    }

    override fun onBannerAdClicked() {

    }

    override fun onBannerAdLeftApplication() {

    }

    override fun onBannerAdScreenDismissed() {

    }

    override fun onBannerAdScreenPresented() {

    }

    override fun onBannerAdLoadFailed(error: IronSourceError?) {
        Handler(Looper.getMainLooper()).post {
            if (error != null) {
                onLoadFailed(error.errorCode, error.errorMessage)
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
        }
    }

    override fun onBannerAdLoaded() {
        Handler(Looper.getMainLooper()).post {
            // If bannerLayout is still null when the posted block runs, no success is reported.
            bannerLayout?.apply {
                onLoadSucceed(IronSourceBannerMaterial(this, mPlacement))
            }
        }
    }

    private var bannerLayout: IronSourceBannerLayout? = null

    private var timedOut = false

    override fun requestMaterial(context: Context, id: Int) {
        val act = ForegroundActivityTracker.getForegroundActivity()
        // The SDK is given an Activity rather than the passed Context, so without a foreground
        // activity the request fails at once.
        if (act == null) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        if (!sdkInitialized) {
            IronSource.init(act, ForegroundActivityTracker.appKey, IronSource.AD_UNIT.BANNER)
            sdkInitialized = true
        }
        if (IronSource.isBannerPlacementCapped(mPlacement)) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        // Rectangle maps to RECTANGLE. Banner, null and any other strategy fall back to BANNER.
        val size = when (strategy) {
            StrS.Rectangle -> ISBannerSize.RECTANGLE
            StrS.Banner -> ISBannerSize.BANNER
            else -> ISBannerSize.BANNER
        }
        IronSource.createBanner(act, size).apply {
            // The listener is attached before loadBanner, so the load callbacks come to this
            // loader.
            bannerListener = this@IronSourceBannerLoader
            IronSource.loadBanner(this, mPlacement)
            bannerLayout = this
        }
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun getMaxTimeOutTime(): Long {
        // 15 * 1000 ms = 15 seconds.
        return 15 * 1000L
    }

    override fun getSspId(): Int {
        return 120
    }
}
