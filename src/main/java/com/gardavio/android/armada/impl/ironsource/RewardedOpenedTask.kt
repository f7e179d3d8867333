package com.gardavio.android.armada.impl.ironsource

/**
 * Marks the registered material as shown when its video opens.
 */
internal class RewardedOpenedTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyRewardedVideoListener.materials[instanceId]?.onSSPShown()
    }
}
