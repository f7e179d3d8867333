/*
 * A broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.gardavio.android.armada.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SwitchUpdateEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }

}
