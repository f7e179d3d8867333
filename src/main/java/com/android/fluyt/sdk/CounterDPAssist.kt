/*
 * Sends counter data points to one of two sinks. Params that carry a space id which
 * Fluyt.armadaManager counts as internal go to FluytDataCollector as a HashMap copy. Every other
 * event goes to the host's IFluytAssist.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.counter_dp.api.ICounterDPAssist

internal class CounterDPAssist(
    private val mFluytAssist: IFluytAssist,
    private val mFluytDataCollector: FluytDataCollector
) :
    ICounterDPAssist {

    override fun recordDP(key: String, params: Map<String, Any>) {
        if (params.containsKey(StringFog.decrypt(""))) {
            // The value stored under this key must be an Int, or the cast throws.
            val space: Int = params[StringFog.decrypt("")] as Int
            if (Fluyt.armadaManager.isInternalSpace(space)) {
                mFluytDataCollector.record(key, HashMap(params))
                return
            }
        }
        // This is reached when the key is absent or the space is not internal.
        mFluytAssist.recordData(key, params)
    }
}
