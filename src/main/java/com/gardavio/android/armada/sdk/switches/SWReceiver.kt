/*
 * Handles a broadcast whose action equals SWITCH_ACTION by asking SwitchConfigManager to fetch
 * switch configuration if needed; it ignores other and null actions.
 */
package com.gardavio.android.armada.sdk.switches

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager

class SWReceiver: BroadcastReceiver() {
    companion object {
        @JvmField
        val SWITCH_ACTION = StringFog.decrypt("")
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            when (intent.action) {
                SWITCH_ACTION -> {
                    // Before the SDK is initialized, the broadcast is dropped here and nothing
                    // retries it.
                    if (ArmadaManager.sInitialized) {
                        SwitchConfigManager.fetchIfNeeded()
                    }
                }
            }
        }
    }

}
