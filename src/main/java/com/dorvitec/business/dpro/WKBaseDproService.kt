/*
 * A service with no binding and no work; returning START_STICKY asks the system to recreate it
 * after the process is killed.
 */
package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.IBinder

class WKBaseDproService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }
}
