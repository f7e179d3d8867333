/*
 * Passes the host's personalization setting to Unity Ads by writing a boolean into Unity's
 * MetaData. It also records the same flag with GdprRecorder for PLF.unt.
 */
package com.gardavio.android.armada.impl.unity

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.GdprRecorder
import com.gardavio.android.armada.impl.PLF
import com.unity3d.ads.metadata.MetaData

/**
 * Unity广告融合的gdpr的开关管理
 *
 */
internal object UnityConsentManager {

    /**
     * 更新当前的GDPR的时候，尝试对是否同意投放广告做更新
     *
     */
    fun updateConsent(context: Context) {
        // Any exception is caught, so a failure here does not stop the SDK initialization that
        // follows.
        try {
            val armada = ArmadaInitializer.sArmada

            // An allowPersonalizedMaterial value of 0 writes false and 1 writes true. Any other
            // value, or a missing armada instance, leaves both the metadata and the record
            // untouched.
            if (armada != null && armada.allowPersonalizedMaterial() == 0) {
                val metaData = MetaData(context)
                metaData.set(StringFog.decrypt(""), false)
                metaData.commit()
                GdprRecorder.instance.recordConsentFlag(PLF.unt, false)
            } else if (armada != null && armada.allowPersonalizedMaterial() == 1) {
                val metaData = MetaData(context)
                metaData.set(StringFog.decrypt(""), true)
                metaData.commit()
                GdprRecorder.instance.recordConsentFlag(PLF.unt, true)
            }
        } catch (e: Exception) {
        }
    }
}
