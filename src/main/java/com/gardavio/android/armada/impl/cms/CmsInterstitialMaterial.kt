/*
 * Wraps an already loaded CMS interstitial loader as a popup material. It forwards the SDK's click
 * and close callbacks to the PopupMaterialImpl base, shows the ad when asked, and releases the
 * loader on destroy.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.InterstitialLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.MaterialReporter
import com.gardavio.android.armada.impl.PopupMaterialImpl
import java.util.concurrent.TimeUnit

class CmsInterstitialMaterial(private val loader: InterstitialLoader) : PopupMaterialImpl() {

    init{
        // Replaces the listener that CmsInterstitialLoader set; the load callbacks are left empty
        // because loading is already done.
        loader.setInterstitialListener(object : InterstitialLoader.InterstitialAdListener {
            override fun onInterstitialLoaded(extra: MutableMap<String, String>?) {

            }

            override fun onInterstitialLoadError(error: AdError?) {

            }

            override fun onInterstitialClicked() {
                onClick();
            }

            override fun onInterstitialClosed() {
                onClose();
            }
        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_INTERSTITIAL
    }

    override fun showAsPopup(): Boolean {
        loader.show()
        return true
    }

    override fun destroy() {
        // Clearing the listener first stops click or close callbacks during teardown.
        loader.setInterstitialListener(null)
        // Runs on the main thread; the ad is reported only while the loader still holds a loaded
        // HTML ad, and it is reported before destroy releases it.
        Handler(Looper.getMainLooper()).post {
            if (loader.isLoaded && loader.isHTML) {
                MaterialReporter.reportMaterial(this, loader.material)
            }
            loader.destroy()
        }
    }

    override fun getDefaultExpireTime(): Long {
        return TimeUnit.MINUTES.toMillis(15)
    }
}
