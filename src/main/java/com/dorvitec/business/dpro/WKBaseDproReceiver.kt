/*
 * Declares a broadcast receiver whose onReceive ignores the context and intent, so nothing
 * happens.
 */
package com.dorvitec.business.dpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WKBaseDproReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }

}
