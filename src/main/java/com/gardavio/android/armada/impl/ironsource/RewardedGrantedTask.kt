package com.gardavio.android.armada.impl.ironsource

internal class RewardedGrantedTask(private val instanceId: String?) : Runnable {

    override fun run() {
        RewardedVideoAdListener2.materials[instanceId]?.grantReward()
    }
}
