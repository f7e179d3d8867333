/*
 * Keeps a counter in shared preferences under a single key, reading it with a default of zero.
 */
package com.dorvitec.business.config

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.utils.SharePreUtils

object WKBaseOnlineConfig {
    var WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX =
        StringFog.decrypt("")
        private set

    init {
        WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX =
            StringFog.decrypt("")
    }

    fun autoLSMandatoryCount(): Long {
        return SharePreUtils.getInstance().getLong(WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX, 0)
    }

    /**
     * Stores the given value as the new count rather than clearing it to zero.
     */
    fun resetAutoLSMandatoryCount(value: Long) {
        SharePreUtils.getInstance().putLong(WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX, value)
    }
}
