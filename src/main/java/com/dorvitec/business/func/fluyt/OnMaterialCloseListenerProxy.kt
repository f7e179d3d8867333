/*
 * Forwards closes to the wrapped listener. After clearListener, or when built with null, closes do
 * nothing.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialCloseListener

class OnMaterialCloseListenerProxy(private var listener: OnMaterialCloseListener?) : OnMaterialCloseListener {

    override fun onMaterialClose() {
        listener?.onMaterialClose()
    }

    fun clearListener() {
        listener = null
    }
}
