package com.gardavio.android.armada.impl.ironsource

/**
 * Tells the waiting loader that its instance is ready; the loader stays registered.
 */
internal class InterstitialReadyTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyInterstitialListener.loaders[instanceId]?.notifyReady()
    }
}
