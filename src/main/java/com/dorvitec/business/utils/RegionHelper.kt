/*
 * Maps the server region reported by ServerLocator to an OPA region string, with EU and AP each
 * given their own value and any other region the default one; the test region is a fixed value.
 */
package com.dorvitec.business.utils

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator

object RegionHelper {

    /**
     * OPA 服务器所在区域
     */
    object Opa {
        val region: String
            get() = when (ServerLocator.getServerRegion(true)) {
                Region.EU -> StringFog.decrypt("")
                Region.AP -> StringFog.decrypt("")
                else -> StringFog.decrypt("")
            }

        val testRegion: String
            get() = StringFog.decrypt("")
    }
}
