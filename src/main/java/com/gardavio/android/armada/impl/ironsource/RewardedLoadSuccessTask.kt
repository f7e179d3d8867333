package com.gardavio.android.armada.impl.ironsource

internal class RewardedLoadSuccessTask(private val instanceId: String?) : Runnable {

    override fun run() {
        RewardedVideoAdListener2.loaders[instanceId]?.notifyReady()
    }
}
