/*
 * Hands out one shared AnalyticsSystem whose identifier fields are private, start as empty strings
 * or null, and have no setters, so every getter returns those starting values. ActInfo wraps a map
 * and serializes it to JSON through JsonTools.
 */
package com.dorvitec.business.func.record.dp

import com.dorvitec.business.utils.JsonTools

/**
 * 统计系统标识的提供者；未接入统计系统时各标识为空
 */
object AnalyticsSystemProvider {

    /**
     * Created once with the enclosing object, so each call to provideAnalyticsSystem returns the
     * same instance.
     */
    private val analyticsSystem = AnalyticsSystem()

    fun provideAnalyticsSystem(): AnalyticsSystem {
        return analyticsSystem
    }

    class AnalyticsSystem {
        private var taid: String = ""
        private var actInfo: ActInfo? = null
        private var activateSource: String = ""

        fun getTAID(): String {
            return taid
        }

        fun getActInfo(): ActInfo? {
            return actInfo
        }

        fun getActivateSource(): String {
            return activateSource
        }
    }

    class ActInfo(val info: Map<String, Any>) {
        fun toJson(): String {
            return JsonTools.buildJsonStr(info)
        }
    }
}
