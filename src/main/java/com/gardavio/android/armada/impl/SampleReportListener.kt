/*
 * Forwards sampler send and discard callbacks to ArmadaInitializer.sDataCollect as internal data
 * records. Both callbacks build the same three-entry map of sampler name, produced count and
 * consumed count, and differ only in the event key.
 */
package com.gardavio.android.armada.impl

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.sampling.api.ISamplingListener

import java.util.HashMap

class SampleReportListener : ISamplingListener {
    override fun onSampleSent(samplerName: String, produce: Int, consume: Int) {
        // Returns before building the map when no collector is set, so the event is dropped.
        ArmadaInitializer.sDataCollect ?: return

        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = samplerName
        data[StringFog.decrypt("")] = produce
        data[StringFog.decrypt("")] = consume
        ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
    }

    override fun onSampleDiscard(samplerName: String, produce: Int, consume: Int) {
        ArmadaInitializer.sDataCollect ?: return

        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = samplerName
        data[StringFog.decrypt("")] = produce
        data[StringFog.decrypt("")] = consume
        ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
    }

}
