/*
 * Runs MaterialManager2 for one AdConfig2 and asks collectCoreLoads, passing 1, for a result. It
 * returns the first element cast to StripMaterial2, or null when the list is empty.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.utility.ArmadaLog

/**
 * Works like a single [MaterialManager2] for one [AdConfig2]
 */
internal class SingleItemLoader(adConfig: AdConfig2) : MaterialManager2(adConfig) {

    fun scheduleShow(context: Context): StripMaterial2? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.info(adConfig, StringFog.decrypt(""))
        }

        val result = super.collectCoreLoads(context, 1)
        return if (result.isNotEmpty()) {
            // An element of another type makes this cast throw ClassCastException.
            result[0] as StripMaterial2
        } else {
            null
        }

    }
}
