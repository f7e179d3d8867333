package com.gardavio.android.armada.impl.ironsource

internal class InterstitialReadyTask(private val instanceId: String?) : Runnable {

    override fun run() {
        InterstitialAdListener2.loaders[instanceId]?.notifyReady()
    }
}
