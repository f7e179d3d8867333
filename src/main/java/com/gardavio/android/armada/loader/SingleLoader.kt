/*
 * A MaterialLoader that wraps each loaded MaterialImpl in an IncentiveMaterial and reports a fixed
 * ad id of 1.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2

internal class SingleLoader(
    adConfig: AdConfig2,
    loadImpl: LoadImpl,
    placementTag: String?,
    index: Int
) : MaterialLoader(adConfig, loadImpl, placementTag, index) {

    override fun buildMaterialEntry(materialImpl: MaterialImpl): BaseMaterial {
        return IncentiveMaterial(adConfig, materialImpl, timeOut, adLoadIndex)
    }

    override fun getAdId(): Int = 1

    override fun getExtraWeight(): Int {
        // Returns the number of unexpired queued entries, then calls destroy() after counting.
        return materialQueue.count { !it.isExpired() }.also {
            destroy()
        }
    }
}
