package com.gardavio.android.armada.loader

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.MaterialInitializer
import com.gardavio.android.armada.sdk.SingleItemLoader
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.atomic.AtomicReference

/** Builds and runs a network's loader the way the sdk's MaterialManager2 does. */
internal object LoaderRuns {

    fun loaderOf(context: Context, type: IMaterialLoaderType, placement: String, config: AdConfig2): MaterialLoader {
        MaterialInitializer.initPlatform(context, type)
        val impl = type.createLoadImpl(config.id, placement, null)
        return SingleItemLoader(config).createMaterialByType(type.getSourceType(), config, impl, placement, 0)!!
    }

    /** Starts a load and waits for the listener's answer: "success", "failure" or null. */
    fun load(context: Context, loader: MaterialLoader, onEcpm: () -> Unit = {}): String? {
        val result = AtomicReference<String>()
        loader.setListener(object : MaterialLoader.LoadListener {
            override fun onLoadSuccess() { result.compareAndSet(null, "success") }
            override fun onLoadFailure() { result.compareAndSet(null, "failure") }
            override fun onEcpmUpdated2() { onEcpm() }
            override fun onEcpmUpdateFailed2() {}
            override fun onRequestStart() {}
        })
        loader.startLoad(context, MtrRqTp.RT, false, null)
        idleUntil { result.get() != null }
        return result.get()
    }

    fun idleUntil(millis: Long = 5000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }
}
