/*
 * A MaterialLoader that hands the main looper to its base class and wraps each loaded MaterialImpl
 * in a StripMaterial2. Its ad id is adConfig.capacity, read once at construction. requestMaterial,
 * onLoadSucceed and onLoadFailed only pass through to the base class.
 */
package com.gardavio.android.armada.loader

import android.content.Context
import android.os.Looper
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2

internal class CallbackLoader(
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

    override fun requestMaterial(context: Context, itemCount: Int, isCleanUp: Boolean) {
        super.requestMaterial(context, itemCount, isCleanUp)
    }

    override fun buildMaterialEntry(materialImpl: MaterialImpl): BaseMaterial {
        return StripMaterial2(adConfig, materialImpl, timeOut, adLoadIndex)
    }

    override fun onLoadSucceed(materialImpl: MaterialImpl) {
        super.onLoadSucceed(materialImpl)
    }

    override fun onLoadFailed(errorCode: Int, errorMessage: String?) {
        super.onLoadFailed(errorCode, errorMessage)
    }

    override fun getExtraWeight(): Int {
        // Counts only the unexpired entries in materialQueue. destroy() runs after the count is
        // taken, so the returned number reflects the queue before destroy.
        return materialQueue.count { !it.isExpired() }.also {
            destroy()
        }
    }
}
