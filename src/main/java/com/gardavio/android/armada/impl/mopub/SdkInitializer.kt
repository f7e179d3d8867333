/*
 * Records MoPub consent from the host's personalized-material setting.
 */
package com.gardavio.android.armada.impl.mopub

import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.GdprRecorder
import com.gardavio.android.armada.impl.PLF

/**
 * Prepares each MoPub request: records whether personalized materials are allowed.
 */
object SdkInitializer {

    fun prepare() {
        val armada = ArmadaInitializer.sArmada ?: return
        // Only 0 (no) and 1 (yes) are recorded; any other value leaves the stored consent as it
        // was.
        when (armada.allowPersonalizedMaterial()) {
            0 -> GdprRecorder.recordConsent(PLF.mp, false)
            1 -> GdprRecorder.recordConsent(PLF.mp, true)
        }
    }
}
