/*
 * Forwards reward and dismiss callbacks to the wrapped listener. Once clearListener sets it to
 * null, both callbacks do nothing and the reference is released.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.IIncentiveMaterialListener

class OnMaterialIncentiveListenerProxy(private var listener: IIncentiveMaterialListener?) : IIncentiveMaterialListener {

    override fun onRewarded(amount: Float, type: String?) {
        listener?.onRewarded(amount, type)
    }

    override fun onDismissed() {
        listener?.onDismissed()
    }

    fun clearListener() {
        listener = null
    }
}
