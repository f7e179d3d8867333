package com.gardavio.android.armada.sdk.switches

import android.app.ActivityManager
import android.content.Context
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * Tells whether the system reports low memory; requests and memory-bound functions are refused meanwhile.
 */
object SwitchMemoryGuard {
    private var activityManager: ActivityManager? = null

    fun start() {
        val context = ArmadaManager.sHostContext ?: return
        activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    fun isLowMemory(): Boolean {
        val manager = activityManager ?: return false
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info.lowMemory
    }
}
