/*
 * Records timing and error data for one request on a numbered material space and keeps every
 * instance in a shared registry. Each constructor call adds the new tracker to the companion list,
 * and lookup by space returns the earliest-added tracker for that space whose data has not yet
 * been turned into a map. Calling toDataMap marks the tracker sent, so the next lookup for the
 * same space skips it and returns a later tracker or null.
 */
package com.gardavio.android.armada.api

import com.`fun`.pocket.games.StringFog

open class MaterialTracker {

    companion object {

        private val materialTrackers = ArrayList<MaterialTracker>()

        fun addMaterialTracker(materialTracker: MaterialTracker) {
            materialTrackers += materialTracker
        }

        /**
         * Scans in insertion order; with two unsent trackers on space 3, the first is returned
         * until its toDataMap runs, and after that the second.
         */
        fun getMaterialTracker(materialSpace: Int): MaterialTracker? {
            for (tracker in materialTrackers) {
                if (tracker.materialSpace == materialSpace && !tracker.sent) {
                    return tracker
                }
            }
            return null
        }

    }


    /**
     * The JVM accessor names are changed so they do not clash with the explicit getMaterialSpace
     * and setMaterialSpace below, which would otherwise compile to the same signatures.
     */
    @get:JvmName("materialSpaceValue") @set:JvmName("materialSpaceValue")
    var materialSpace: Int = 0
    var placement = ""
    /**
     * Renamed for the same reason, so it does not clash with the explicit setDataPath below.
     */
    @set:JvmName("dataPathValue")
    var dataPath = ""
    var requestTime: Long = 0
    var fillTime: Long = 0
    var impressionTime: Long = 0
    var errorTime: Long = 0
    var errorReason = ""
    var sent = false // only send once
    var timeout = false
    var extraData = HashMap<String, Any>(0)

    init {
        addMaterialTracker(this)
    }

    fun getMaterialSpace(): Int = materialSpace

    fun setMaterialSpace(materialSpace: Int) {
        this.materialSpace = materialSpace
    }

    fun setDataPath(dataPath: String) {
        this.dataPath = dataPath
    }

    /**
     * Builds a fresh map from the fixed fields, then copies extraData over it, so an extra entry
     * with a matching key replaces the fixed value; it also sets sent as a side effect.
     */
    fun toDataMap(): HashMap<String, Any> {
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = materialSpace
        data[StringFog.decrypt("")] = placement
        data[StringFog.decrypt("")] = requestTime
        data[StringFog.decrypt("")] = fillTime
        data[StringFog.decrypt("")] = impressionTime
        data[StringFog.decrypt("")] = errorTime
        data[StringFog.decrypt("")] = errorReason
        data.putAll(extraData)
        sent = true
        return data
    }
}
