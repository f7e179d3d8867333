/*
 * Callback for requesting the switch config, with a flag to force the request.
 */
package com.gardavio.android.armada.sdk.switches

interface SwitchConfigListener {
    fun requestSwitchConfig(isForce: Boolean)
}
