/*
 * Fetches one loaded material through the base manager and hands it back as a PopupMaterial,
 * wrapping other kinds where an adapter exists.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.core.IncentiveMaterialProxy
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.core.PopupMaterial2
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.utility.ArmadaLog

internal class InterstitialAdLoader(adConfig: AdConfig2) : MaterialManager2(adConfig) {

    fun scheduleShow(context: Context): PopupMaterial? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.i(adConfig, StringFog.decrypt(""))
        }
        var m: PopupMaterial? = null
        // Only the first element is used. An empty list, or a first element of an unhandled kind,
        // makes this return null.
        val aps = super.collectCoreLoads(context, 1)
        if (aps.isNotEmpty()) {
            val r = aps[0]
            // The order of checks matters. A result that is already a PopupMaterial is returned
            // unwrapped, even if it also matches a later type.
            if (r is PopupMaterial) {
                m = r
            } else if (r is EmbeddedMaterialAd) {
                m = EmbeddedMaterial(r)
            } else if (r is StripMaterial2) {
                m = PopupMaterial2(r)
            } else if (r is IncentiveMaterial) {
                m = IncentiveMaterialProxy(r)
            }
        }
        return m
    }
}
