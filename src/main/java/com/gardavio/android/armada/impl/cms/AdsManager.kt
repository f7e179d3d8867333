package com.gardavio.android.armada.impl.cms

/**
 * Entry of the CMS strip loaders; the SDK is initialized by [SdkInitializer].
 */
object AdsManager {

    fun initialize() {
        SdkInitializer.ensureInitialized()
    }
}
