/*
 * Starts the AppLovin SDK at most once per process, as soon as a host context exists.
 */
package com.gardavio.android.armada.impl.b

import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.impl.ArmadaInitializer

/**
 * Initializes the AppLovin SDK once.
 */
object SdkInitializer {

    private var initialized = false

    @Synchronized
    fun init() {
        if (initialized) {
            return
        }
        // Without a context it returns before setting the flag, so a later call retries.
        val context = ArmadaInitializer.hostContext ?: return
        AppLovinSdk.getInstance(context).initializeSdk()
        initialized = true
    }
}
