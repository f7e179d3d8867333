/*
 * Starts the CMS SDK with the application context at most once. The method is synchronized, so
 * concurrent callers cannot both initialize.
 */
package com.gardavio.android.armada.impl.cms

import com.android.cms.ads.MobAds
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.CmsOptions

/**
 * Initializes the CMS SDK once.
 */
object SdkInitializer {

    private var initialized = false

    @Synchronized
    fun ensureInitialized() {
        if (initialized) {
            return
        }
        // A missing host context leaves the flag unset, so a later call tries again.
        val context = ArmadaInitializer.hostContext ?: return
        MobAds.init(context.applicationContext, CmsOptions(StringFog.decrypt(""), StringFog.decrypt("")))
        initialized = true
    }
}
