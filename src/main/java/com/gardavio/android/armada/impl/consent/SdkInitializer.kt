package com.gardavio.android.armada.impl.consent

import com.gardavio.android.armada.impl.ArmadaInitializer
import com.vungle.warren.Vungle

/**
 * Initializes the Vungle SDK and keeps its consent up to date.
 */
object SdkInitializer {

    // Read from the platform's init config.
    var appId: String? = null

    @Synchronized
    fun initialize() {
        val context = ArmadaInitializer.hostContext ?: return
        if (!Vungle.isInitialized()) {
            // Loaders waiting on VungleInitCallback go on once the init succeeds.
            Vungle.init(appId, context.applicationContext, VungleInitCallback.instance)
        }
        ConsentManager.INSTANCE.updateConsent()
    }
}
