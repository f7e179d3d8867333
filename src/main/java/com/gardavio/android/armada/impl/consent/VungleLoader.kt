/*
 * Shared Vungle request flow; subclasses supply only the loader type and the material to deliver.
 * requestMaterial delivers at once when the placement is already playable and no material from
 * this loader is out. Otherwise it loads the placement directly or, before the SDK is initialized,
 * queues itself in VungleInitCallback. The showing flag stays set while a delivered material is
 * out and is cleared by that material through resetShowing.
 */
package com.gardavio.android.armada.impl.consent

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.LoadImpl
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * 声明核心的SDK加载的数据结构
 *
 */
abstract class VungleLoader(id: Int, placement: String) : LoadImpl(id,placement) {

	private var showing = false
    private var requesting = false

    private val loadCallback = object : LoadAdCallback {
        override fun onError(id: String?, throwable: VungleException?) {
            // SDK results count only while a request is pending, so late or repeated events for
            // this placement are dropped.
            if (mPlacement == id && requesting) {
                requesting = false
                onLoadFailed(StringFog.decrypt(""))
            }
        }

        override fun onAdLoad(id: String?) {
            if (mPlacement == id && requesting) {
                showing = true
                requesting = false
                deliverMaterial()
            }
        }

    }

    override fun requestMaterial(context: Context, count: Int) {
        val canPlayAd: Boolean
        val initialized: Boolean
        // If either SDK query throws, the request fails at once and the flags are left unchanged.
        try {
            canPlayAd = Vungle.canPlayAd(mPlacement)
            initialized = Vungle.isInitialized()
        } catch (e: Exception) {
            onLoadFailed(e)
            return
        }

        requesting = true
        SdkInitializer.initialize()
        // For example, with showing false and canPlayAd true, the material is delivered
        // synchronously. With canPlayAd false, delivery waits for onAdLoad or for
        // VungleInitCallback.
        when {
            !showing && canPlayAd -> {
                showing = true
                requesting = false
                deliverMaterial()
            }

            !canPlayAd -> {
                if (initialized) {
                    Vungle.loadAd(mPlacement, loadCallback)
                } else {
                    VungleInitCallback.instance.addLoader(this)
                }
            }

            else -> {
                // Reached when the placement is playable but a material is still out; a second
                // material is not delivered.
                requesting = false
                onLoadFailed(StringFog.decrypt(""))
            }
        }
    }

    abstract fun deliverMaterial()

    fun fetchAd() {
        Vungle.loadAd(mPlacement, loadCallback)
    }

    fun failLoad() {
        onLoadFailed(StringFog.decrypt(""))
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {
    }

    override fun destroy() {

    }

    override fun getSspId(): Int = 21

    override fun supportTimeOut(): Boolean = false

    fun resetShowing() {
        showing = false
    }
}
