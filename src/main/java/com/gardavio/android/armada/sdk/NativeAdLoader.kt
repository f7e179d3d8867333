/*
 * Fetches one loaded material through the base manager and returns it cast to
 * NotificationMaterial, or null if none came back.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.utility.ArmadaLog

internal class NativeAdLoader(adConfig: AdConfig2) : MaterialManager2(adConfig) {

    fun scheduleShow(context: Context): NotificationMaterial? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.i(adConfig, StringFog.decrypt(""))
        }
        var m: NotificationMaterial? = null
        val aps = super.collectCoreLoads(context, 1)
        if (aps.isNotEmpty()) {
            // Only the first element is used; the cast assumes it is a NotificationMaterial.
            m = aps[0] as NotificationMaterial
        }
        return m
    }
}
