/*
 * On each broadcast it receives, asks wwkk to check its init state and re-initialise if needed,
 * passing null.
 */
package com.dorvitec.business.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dorvitec.business.wwkk

class WKBaseBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            //启动之后，检测状态，如果没有init，进行重新初始化
            wwkk.fetchWKBaseInitStateAndReInit(null)
        } catch (e: Exception) {
            // Exceptions from the re-init are printed and swallowed rather than propagated out of
            // onReceive.
            e.printStackTrace()
        }
    }

}
