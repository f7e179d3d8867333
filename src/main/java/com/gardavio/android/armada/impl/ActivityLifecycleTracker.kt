/*
 * Records, as weak references on ArmadaInitializer, the last created activity and the last resumed
 * one, without keeping either alive; every other lifecycle callback does nothing.
 * ArmadaInitializer registers one instance on the application at the end of initialize.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * 监控的Activity变化
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks{

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ArmadaInitializer.mLastCreatedActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Only a resume replaces this reference, so after a pause it still points at the paused
        // activity until another one resumes.
        ArmadaInitializer.mForegroundActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

}
