/*
 * Forwards clicks to the wrapped listener. After clearListener, or when built with null, clicks do
 * nothing and the listener is released.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener

class OnMaterialClickListenerProxy(private var listener: OnMaterialClickListener?) : OnMaterialClickListener {

    override fun onMaterialClick() {
        listener?.onMaterialClick()
    }

    fun clearListener() {
        listener = null
    }
}
