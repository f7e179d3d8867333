/*
 * Shared base for Unity full-screen loaders. requestMaterial marks a pending request and queues
 * this loader with UnityAdsManager, which is expected to call runPendingRequest or failLoad. A
 * 60-second timeout removes the loader from the manager. Subclasses only supply loadMaterial,
 * which builds their material.
 */
package com.gardavio.android.armada.impl.unity

import android.content.Context
import com.gardavio.android.armada.impl.LoadImpl

abstract class UnityBaseLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    /**
     * Set on request and cleared on success or failure, so runPendingRequest builds at most one
     * material per request.
     */
    private var requesting = false

    override fun getSspId(): Int {
        return 22
    }

    fun getPlacementName(): String {
        return mPlacement
    }

    override fun getMaxTimeOutTime(): Long {
        return 60000L
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun onTimeOut() {
        UnityAdsManager.getInstance().removeInterstitial(this)
    }

    override fun requestMaterial(context: Context, count: Int) {
        requesting = true
        UnityAdsManager.getInstance().loadInterstitial(this)
    }

    fun runPendingRequest() {
        if (requesting) {
            loadMaterial()
            requesting = false
        }
    }

    fun failLoad(errorMsg: String) {
        onLoadFailed(errorMsg)
        requesting = false
    }

    abstract fun loadMaterial()

}
