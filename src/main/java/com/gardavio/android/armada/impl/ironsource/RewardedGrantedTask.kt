package com.gardavio.android.armada.impl.ironsource

/**
 * Passes the reward to the material registered for the instance id, if there is one.
 */
internal class RewardedGrantedTask(private val instanceId: String?) : Runnable {

    override fun run() {
        DemandOnlyRewardedVideoListener.materials[instanceId]?.grantReward()
    }
}
