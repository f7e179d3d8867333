/*
 * One IronSource demand-only interstitial listener serves every instance. Each callback is posted
 * to the main thread as a task, and that task finds its loader or material by instance id in the
 * two shared maps. A loader entry is removed when its load fails or its ad closes. A material
 * entry is removed on close.
 */
package com.gardavio.android.armada.impl.ironsource

import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

object DemandOnlyInterstitialListener : ISDemandOnlyInterstitialListener {

    /**
     * Lazy, so the main-looper handler is created on the first callback.
     */
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val loaders = mutableMapOf<String, InterstitialMaterialLoader>()
    val materials = mutableMapOf<String, InterstitialMaterial>()

    override fun onInterstitialAdReady(instanceId: String?) {
        handler.post(InterstitialReadyTask(instanceId))
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        handler.post(InterstitialLoadFailedTask(instanceId, error))
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        handler.post(InterstitialOpenedTask(instanceId))
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        handler.post(CloseInterstitialTask(instanceId))
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        handler.post(InterstitialClickedTask(instanceId))
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // do nothing
    }

    /**
     * Closing ends the instance. The material receives onClose first, and then both entries are
     * removed, so a later load under the same id starts with no entries.
     */
    private class CloseInterstitialTask(private val placementId: String?) : Runnable {
        override fun run() {
            val material = materials[placementId]
            material?.onClose()
            materials.remove(placementId)
            loaders.remove(placementId)
        }
    }

}
