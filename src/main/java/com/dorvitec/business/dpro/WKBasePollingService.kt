/*
 * On create, binds ProcessMainService to obtain its IProcessMain proxy and starts a background
 * HandlerThread. That thread calls pollingAction on the proxy every POLLING_INTERVAL milliseconds.
 * It also binds MainProcessSummonService and binds it again whenever that connection drops.
 * Polling starts before the first connection arrives, so early ticks do nothing while
 * mRemoteService is null.
 */
package com.dorvitec.business.dpro

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import com.compat.service.CompatService
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.IProcessMain

class WKBasePollingService : CompatService() {
    override fun onCreate() {
        super.onCreate()
        // The connection arrives asynchronously through mServiceConnection. Until then,
        // mRemoteService stays null.
        bindService(//绑定远程MainProcess进程
            Intent(this, ProcessMainService::class.java),
            mServiceConnection,
            BIND_AUTO_CREATE
        )
        startWork()
        bindMainProcessService()//绑定MainProcessSummonService,断开时重新绑定
    }

    companion object {
        var THREAD_NAME = StringFog.decrypt("")
            private set
        /**
         * With 3000 ms, the first tick comes 3 s after startWork. Later ticks come 3 s after each
         * run ends.
         */
        var POLLING_INTERVAL: Long = 3000
            private set
    }

    private fun startWork() {
        val thread = HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        sPollingHandler = Handler(thread.looper)
        sPollingHandler?.postDelayed(sPollingRunnable, POLLING_INTERVAL)
    }

    private var sPollingHandler: Handler? = null

    private val sPollingRunnable: Runnable = object : Runnable {
        override fun run() {
            // The loop keeps going only while the handler is set. If it is null, no repost
            // happens.
            if (sPollingHandler != null) {
                try {
                    mRemoteService?.pollingAction()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                sPollingHandler!!.postDelayed(this, POLLING_INTERVAL)
            }
        }
    }


    private var mRemoteService: IProcessMain? = null
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            mRemoteService = IProcessMain.Stub.asInterface(iBinder)
        }

        // mRemoteService is not cleared here, so later ticks keep calling the old proxy, and its
        // exceptions are caught in the runnable.
        override fun onServiceDisconnected(componentName: ComponentName) {}
    }

    private val mMainProcessSummonServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {}

        // Binding again on disconnect keeps a connection request to MainProcessSummonService
        // active.
        override fun onServiceDisconnected(componentName: ComponentName) {
            bindMainProcessService()
        }
    }


    /**
     * BIND_AUTO_CREATE creates the target service if it is not already running.
     */
    private fun bindMainProcessService() {
        bindService(
            Intent(this, MainProcessSummonService::class.java),
            mMainProcessSummonServiceConnection,
            BIND_AUTO_CREATE
        )
    }
}
