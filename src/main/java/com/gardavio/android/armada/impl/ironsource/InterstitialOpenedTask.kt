package com.gardavio.android.armada.impl.ironsource

/**
 * Main-thread task that marks the material registered for the instance id as shown.
 */
internal class InterstitialOpenedTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyInterstitialListener.materials[instanceId]?.onSSPShown()
    }
}
