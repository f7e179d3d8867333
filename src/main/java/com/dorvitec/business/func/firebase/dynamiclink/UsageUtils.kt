/*
 * Holds the usage event keys for dynamic link events and builds one-entry parameter maps from
 * them.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import com.`fun`.pocket.games.StringFog

object UsageUtils {
    val FAIL_REASON = StringFog.decrypt("")
    val PAGE = StringFog.decrypt("")

    /**
     * Callers turn the result into a mutable map with toMutableMap before recording it.
     */
    fun getUsageMap(key: String, value: Any): Map<String, Any> {
        val usageMap = HashMap<String, Any>()
        usageMap[key] = value
        return usageMap
    }
}
