/*
 * Reports a system broadcast to wwkk.dp().record, but only while an activity derived from
 * WKBaseLaunchActivity is in the foreground. init, called on the shared INSTANCE, registers a
 * lifecycle callback whose flag tracks that state, plus a receiver that checks the flag on each
 * broadcast. Until init runs, callback is null, so the receiver records nothing.
 */
package com.dorvitec.business.utils

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.base.WKBaseLaunchActivity
import com.dorvitec.business.wwkk

class WKBLauncherQuitSave private constructor() {
    private var callback: LifecycleCallback? = null

    companion object {
        val TAG: String = WKBLauncherQuitSave::class.java.simpleName
        val INSTANCE: WKBLauncherQuitSave by lazy {
            WKBLauncherQuitSave()
        }
    }

    /**
     * Each call registers a new callback and a new receiver and replaces the stored callback, so
     * every receiver reads the newest callback's flag.
     */
    fun init(application: Application) {
        callback = LifecycleCallback()
        application.registerActivityLifecycleCallbacks(callback)
        val it = IntentFilter(StringFog.decrypt(""))
        application.registerReceiver(HomeReceiver(), it)
    }

    inner class LifecycleCallback : Application.ActivityLifecycleCallbacks {
        /**
         * One flag serves all launch activities. It is set when any subclass resumes and cleared
         * when any of them stops, so the most recent of those events decides its value.
         */
        var isLauncherResume = false
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(activity::class.java)) {
                isLauncherResume = true
            }
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(activity::class.java)) {
                isLauncherResume = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    inner class HomeReceiver : BroadcastReceiver() {
        val SYSTEM_DIALOG_REASON_KEY: String = StringFog.decrypt("")

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (callback?.isLauncherResume == true && StringFog.decrypt("") == action
            ) {
                // A missing reason extra is stored as "" so the recorded map never holds null.
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                val arg = HashMap<String, Any>()
                arg.put(SYSTEM_DIALOG_REASON_KEY, reason ?: "")
                wwkk.dp().record(StringFog.decrypt(""), arg)
            }
        }
    }
}
