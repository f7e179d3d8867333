package com.gardavio.android.armada.impl.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Takes the loader out of the shared map and gives it the error. An unknown id is skipped by the
 * safe call.
 */
internal class RewardedLoadFailedTask(private val instanceId: String?, private val error: IronSourceError?) : Runnable {

    override fun run() {
        DemandOnlyRewardedVideoListener.loaders.remove(instanceId)?.handleError(error)
    }
}
