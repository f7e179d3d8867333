/*
 * Adapts the IArmadaDataCollector calls to this SDK's recorders. The plain recordData overloads go
 * to the host-supplied IFluytAssist, and the recordInternalData overloads go to
 * FluytDataCollector. The value-plus-params and GDPR variants call DPRecorder directly and catch
 * every Exception, so a failed recording never reaches the caller.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmadaDataCollector

internal class ArmadaDataCollector(
    private val mFluytAssist: IFluytAssist,
    private val mFluytDataCollector: FluytDataCollector
) : IArmadaDataCollector {
    override fun recordData(key: String, value: String) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, value: Int) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, value: Boolean) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, params: Map<String, Any>) {
        mFluytAssist.recordData(key, params)
    }

    /**
     * Unlike the other recordData overloads, this one bypasses IFluytAssist, and any Exception
     * thrown by DPRecorder is dropped.
     */
    override fun recordData(key: String, value: String, params: Map<String, Any>) {
        try {
            DPRecorder.record(key, value, params)
        } catch (e: Exception) {

        }
    }

    override fun recordInternalData(key: String, value: String) {
        mFluytDataCollector.record(key, value)
    }

    override fun recordInternalData(key: String, value: Int) {
        mFluytDataCollector.record(key, value)
    }

    override fun recordInternalData(key: String, value: Boolean) {
        mFluytDataCollector.record(key, value)
    }

    override fun recordInternalData(key: String, params: Map<String, Any>) {
        // HashMap(params) makes a copy, so the collector gets its own mutable map rather than the
        // caller's instance.
        val hashMap = HashMap<String, Any>(params)
        mFluytDataCollector.record(key, hashMap)
    }

    /**
     * The event key is a constant, and the value is a constant prefix followed by name. Failures
     * are ignored, as in recordData above.
     */
    override fun recordGdprData(name: String, params: Map<String, Any>) {
        try {
            DPRecorder.record(
               StringFog.decrypt(""),
               StringFog.decrypt("") + name,
                params
            )
        } catch (e: Exception) {

        }
    }
}
