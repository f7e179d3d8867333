package com.gardavio.android.armada.impl

import android.os.SystemClock
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.NativeAdLoader
import com.gardavio.android.armada.impl.cms.CmsNativeLoader
import com.gardavio.android.armada.impl.facebook.NativeMaterialLoader
import com.gardavio.android.armada.impl.mopub.MoPubNativeLoader

/**
 * Loader types of the embedded (native) materials.
 */
enum class EbLDTP : IMaterialLoaderType {
    am, cms, fb, mp;

    // Set after an app crash: the type stops working for this process.
    @Volatile
    private var blocked = false

    // Until then the type backs off after an internal SDK error.
    @Volatile
    private var pausedUntil = 0L

    override fun getTypeName(): String = EbLDTP::class.java.simpleName + "." + name

    override fun getPlatform(): IPlatform = when (this) {
        am -> PLF.am
        cms -> PLF.cms
        fb -> PLF.fb
        mp -> PLF.mp
    }

    override fun getSourceType(): Int = 1

    override fun canWork(): Boolean = !blocked && SystemClock.elapsedRealtime() >= pausedUntil

    override fun needPlacement(): Boolean = true

    override fun supportMultiFloor(): Boolean = true

    override fun createLoadImpl(space: Int, placement: String, options: StrS?): LoadImpl = when (this) {
        am -> NativeAdLoader(space, placement)
        cms -> CmsNativeLoader(space, placement)
        fb -> NativeMaterialLoader(space, placement)
        mp -> MoPubNativeLoader(space, placement)
    }

    fun block() {
        blocked = true
    }

    fun onInternalError() {
        pausedUntil = SystemClock.elapsedRealtime() + INTERNAL_ERROR_PAUSE
    }

    companion object {
        private const val INTERNAL_ERROR_PAUSE = 30 * 60 * 1000L
    }
}
