/*
 * Tracks whether the app is in the foreground by counting started and not yet stopped activities.
 * One optional listener hears about every activity start, the return to the foreground and the
 * drop to the background.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ResumeActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private var activityCount = 0
    private var isRunInBackground = false
    var onStatusChangeListneer: OnStatusChangeListener? = null
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // The listener hears the start before the count and background flag change. So one start
        // cannot both set up and trigger the resume matching in its listener.
        if (onStatusChangeListneer != null) {
            onStatusChangeListneer!!.onActivityStarted(activity)
        }
        activityCount++
        if (isRunInBackground) {
            isRunInBackground = false
            if (onStatusChangeListneer != null) {
                onStatusChangeListneer!!.onApplicationForeground(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        activityCount--
        //app进入后台
        if (activityCount == 0) {
            isRunInBackground = true
            if (onStatusChangeListneer != null) {
                onStatusChangeListneer!!.onApplicationBackground(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    interface OnStatusChangeListener {
        fun onApplicationForeground(activity: Activity)
        fun onApplicationBackground(activity: Activity)
        fun onActivityStarted(activity: Activity)
    }
}
