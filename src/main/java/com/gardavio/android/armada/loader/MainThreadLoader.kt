/*
 * A MaterialLoader that hands the main looper to its base class and wraps each loaded MaterialImpl
 * in a PopupMaterial. Its ad id comes from adConfig.capacity, read once at construction.
 */
package com.gardavio.android.armada.loader

import android.os.Looper
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2

internal class MainThreadLoader(
    adConfig: AdConfig2,
    loadImpl: LoadImpl,
    placementTag: String?,
    index: Int
) :
    MaterialLoader(adConfig, loadImpl, placementTag, index) {

    private val adId: Int = adConfig.capacity

    override fun getLooper2(): Looper {
        return Looper.getMainLooper()
    }

    override fun getAdId(): Int = adId

    override fun buildMaterialEntry(materialImpl: MaterialImpl): BaseMaterial {
        return PopupMaterial(adConfig, materialImpl, timeOut, adLoadIndex)
    }

    override fun getExtraWeight(): Int {
        // Counts the unexpired queued entries first, then calls destroy(). The returned value is
        // the count from before destroy.
        return materialQueue.count { !it.isExpired() }.also {
            destroy()
        }
    }
}
