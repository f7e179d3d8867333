/*
 * A bound service that returns one shared, plain Binder to every client, so binding always
 * succeeds.
 */
package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class MainProcessSummonService : Service() {
    private val mBinder = Binder()

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }
}
