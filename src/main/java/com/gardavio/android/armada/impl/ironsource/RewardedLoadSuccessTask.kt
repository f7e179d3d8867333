package com.gardavio.android.armada.impl.ironsource

/**
 * Notifies the waiting loader; its entry remains until close or failure.
 */
internal class RewardedLoadSuccessTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyRewardedVideoListener.loaders[instanceId]?.notifyReady()
    }
}
