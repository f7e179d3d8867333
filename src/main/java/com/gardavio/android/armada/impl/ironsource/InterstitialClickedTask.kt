package com.gardavio.android.armada.impl.ironsource

/**
 * Main-thread task that passes a click to the material registered under the instance id, if there
 * is one.
 */
internal class InterstitialClickedTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyInterstitialListener.materials[instanceId]?.onClick()
    }
}
