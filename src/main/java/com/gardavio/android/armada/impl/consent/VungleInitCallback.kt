/*
 * Holds Vungle loaders that asked for a placement before the SDK finished initializing. On init
 * success each queued loader fetches its ad, and on init failure each one fails its load.
 */
package com.gardavio.android.armada.impl.consent

import com.vungle.warren.InitCallback
import com.vungle.warren.error.VungleException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Vungle的初始化监听器
 *
 */
class VungleInitCallback private constructor() : InitCallback {

    /**
     * Copy-on-write, so the list can be iterated while other calls add loaders.
     */
    private val listeners = CopyOnWriteArrayList<VungleLoader>()

    fun addLoader(loader: VungleLoader) {
        listeners.add(loader)
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {

    }

    override fun onSuccess() {
        for (f in listeners) f.fetchAd()
        // Cleared after either outcome, so each queued loader is notified once.
        listeners.clear()
    }

    override fun onError(exception: VungleException?) {
        for (f in listeners) f.failLoad()
        listeners.clear()
    }

    companion object {
        private val instanceLazy =
            lazy {
                VungleInitCallback()
            }

        val instance: VungleInitCallback
            get() = instanceLazy.value
    }
}
