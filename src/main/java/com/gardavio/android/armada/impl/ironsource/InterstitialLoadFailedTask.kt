package com.gardavio.android.armada.impl.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Removes the failed instance's loader and hands it the error. After that, later callbacks for the
 * id find no loader.
 */
internal class InterstitialLoadFailedTask(private val instanceId: String?, private val error: IronSourceError?) : Runnable {

    override fun run() {
        DemandOnlyInterstitialListener.loaders.remove(instanceId)?.handleError(error)
    }
}
