/*
 * Reacts to connectivity broadcasts. When an active network is available, it logs the intent
 * action, runs TokenProvider.checkToken and logs the returned status. The companion register
 * builds a new receiver with a single-action filter and registers it on the given context, so each
 * call adds another instance. Failures on both paths are printed, not thrown.
 */
package com.dorvitec.business.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.wwkk

class WKBaseNetworkConnectChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val connectivityManager = context.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, and the next check then skips
            // all work.
            val netInfo = connectivityManager.activeNetworkInfo
            if(netInfo!= null&&netInfo.isAvailable){//当前有可用网络
                //打印当前网络状态改变
                wwkk.loge(StringFog.decrypt("")+intent.action)
                //判断是否需要进行token检测
                val status = TokenProvider.checkToken(context)
                wwkk.loge(StringFog.decrypt("") + status)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun register(context: Context) {
            val receiver = WKBaseNetworkConnectChangedReceiver()
            val filter = IntentFilter().apply {
                addAction(StringFog.decrypt(""))
            }
            try {
                // The success log runs only if registerReceiver returns normally.
                context.registerReceiver(receiver, filter)
                wwkk.loge(StringFog.decrypt(""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
