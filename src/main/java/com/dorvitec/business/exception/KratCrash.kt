/*
 * Puts a process-wide uncaught exception handler in front of whatever default handler was already
 * set. Each uncaught throwable is wrapped in a KratCrashInfo and passed to the registered
 * listener, then handed to the earlier handler so prior crash handling still runs. The companion
 * keeps one instance in sIns, created by the synchronized init. A second init installs a new
 * handler whose captured default is the previous one, so both listeners fire.
 */
package com.dorvitec.business.exception

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk

class KratCrash private constructor(
    private val mApplicationContext: Context
) {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mKratHandler: Thread.UncaughtExceptionHandler? = null
    private var mCrashListener: IKratCrashListener? = null
    private var mDebuggable = false

    private fun registerListener(listener: IKratCrashListener) {
        mCrashListener = listener
    }

    private fun initExceptionHandler() {
        // The existing default is captured before replacement so it can be chained. If it is null,
        // the throwable stops after the listener.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mKratHandler = Thread.UncaughtExceptionHandler{ thread: Thread, e: Throwable ->
            dealWithUncaughtException(thread, e)
            // The listener runs first, while the process is still alive.
            mDefaultHandler?.uncaughtException(thread, e)
        };
        Thread.setDefaultUncaughtExceptionHandler(mKratHandler);
    }

    private fun dealWithUncaughtException(thread: Thread, e: Throwable) {
        val krashInfo = KratCrashInfo(mApplicationContext, thread, e)
        mCrashListener?.onCrashDetected(krashInfo)
    }

    companion object {
        private var TAG = StringFog.decrypt("")
        private var sIns: KratCrash? = null

        @Synchronized
        fun init(context: Context?, listener: IKratCrashListener, debuggable: Boolean) {
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
            if (context == null) {
                wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                return
            }
            // Only the application context is stored. The handler is installed before the listener
            // is set, so a crash in between reaches only the earlier handler.
            sIns = KratCrash(context.applicationContext).apply {
                mDebuggable = debuggable
                initExceptionHandler()
                registerListener(listener)
            }
        }

        /**
         * Returns false before init, or when init returned early for a null context.
         */
        fun isDebuggable(): Boolean {
            sIns?.run {
                return mDebuggable
            }
            return false
        }
    }

}
