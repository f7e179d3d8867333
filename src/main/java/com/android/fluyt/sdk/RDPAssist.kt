/*
 * Forwards each event with its map to the assist, except events whose map names a client id that
 * Fluyt.armadaManager treats as internal; those go to the local data collector instead.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.`fun`.pocket.games.StringFog
import com.r_dp.IRDPAssist

internal class RDPAssist(
    private val mFluytAssist: IFluytAssist,
    private val mFluytDataCollector: FluytDataCollector
) : IRDPAssist {

    override fun recordForRDP(event: String, map: Map<String, Any?>) {
        if (map.containsKey(StringFog.decrypt(""))) {
            val clientId = map[StringFog.decrypt("")] as Int
            // Internal spaces are recorded locally instead of being forwarded to the assist
            if (Fluyt.armadaManager.isInternalSpace(clientId)) {
                // The map is copied, so the collector gets its own mutable map rather than the
                // caller's.
                mFluytDataCollector.recordForR(event, HashMap(map) as MutableMap<String, Any>)
                return
            }
            Fluyt.appendRExtras(map)
        }
        mFluytAssist.recordRData(event, map)
    }
}
