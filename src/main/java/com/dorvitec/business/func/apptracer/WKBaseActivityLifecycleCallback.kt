/*
 * Watches every activity to decide when the app as a whole comes to the foreground or goes to the
 * background, and to drive page tracing, Crashlytics keys and records. A count of
 * started-minus-stopped activities detects the foreground on the first start. The background is
 * detected when the activity last stored in topActivity stops. An activity rebuilt for a
 * configuration change is flagged by its simple class name when it stops, and the flag is cleared
 * on its next resume. Its restart therefore raises no foreground event and opens no new trace. If
 * the listener is null, transitions are only logged.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.wwkk
import com.dorvitec.business.base.WKBaseActivity
import java.lang.ref.WeakReference

internal class WKBaseActivityLifecycleCallback (
    private val mAppStateChangedListener: AppStateChangedListener?) : Application.ActivityLifecycleCallbacks {
    /**
     * Simple class name of the activity resumed most recently; it is cleared when that activity
     * stops without a configuration change.
     */
    var topActivity: String? = null
        private set
    var lastTopActivity: String? = null
        private set
    /**
     * Activities started but not yet stopped. Example: A starts (1), which is a foreground event;
     * A opens B, B starts (2) with no event; A stops (1).
     */
    private var startAndStopCount = 0
    /**
     * Keyed by simple class name, so all live instances of one activity class share a single flag.
     */
    private val mConfigurationChange = SimpleArrayMap<String, Boolean>()
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey(
                StringFog.decrypt(""),
                activity.javaClass.simpleName
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        MonitorCompat.get().onActivityCreated(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The count goes up before the configuration check, which keeps it balanced with the
        // decrement in onActivityStopped for rebuilt activities.
        startAndStopCount++
        val isConfigurationChanged = isConfigurationChanged(activity)
        if (isConfigurationChanged) {
            // A restart after a configuration change skips the foreground event even when the
            // count is 1.
            return
        }
        //标记为前台
        if (startAndStopCount == 1) {
            wwkk.log(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            if (mAppStateChangedListener != null) {
                mAppStateChangedListener.onAppEnterForeground(
                    activity.javaClass.simpleName, WeakReference(activity)
                )
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val isConfigurationChanged = isConfigurationChanged(activity)
        if (isConfigurationChanged) {
            // Clears the flag so later starts of this class count normally. topActivity is kept
            // and no traceStart runs, so the trace left open in onActivityPaused goes on.
            mConfigurationChange.put(activity.javaClass.simpleName, false)
        } else {
            lastTopActivity = topActivity
            topActivity = activity.javaClass.simpleName
            wwkk.tracer().refreshPageSessionId()
            wwkk.tracer().traceStart(activity.javaClass.simpleName, PageType.activity)
            logJump()
        }
        MonitorCompat.get().enterForeground()
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey(
                StringFog.decrypt(""),
                activity.javaClass.simpleName
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            // Errors here are sent to Crashlytics and to a record call and are not rethrown, so a
            // recording failure cannot break the resume.
            recordActiveInfo(activity)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            wwkk.dp().record(StringFog.decrypt(""), StringFog.decrypt(""))
            e.printStackTrace()
        }
    }

    private fun recordActiveInfo(activity: Activity) {
        wwkk.dp().openActiveRecord()
        wwkk.dp().openRdauActiveRecord(activity.javaClass.simpleName)
        // This runs on every resume, including resumes after a configuration change, not only the
        // first one.
        wwkk.appsflyer().loyalUserRecord()
    }

    override fun onActivityPaused(activity: Activity) {
        MonitorCompat.get().enterBackground()
        // The trace ends only when the activity really leaves, which matches the skipped
        // traceStart on the resume after a configuration change.
        if (!activity.isChangingConfigurations) {
            var additionalInfo: Map<String, Any>? = null
            // Extra page info is attached only for WKBaseActivity subclasses; other activities
            // pass null.
            if (activity is WKBaseActivity) {
                additionalInfo = activity.getAdditionalPageInfo()
            }
            wwkk.tracer().traceEnd(
                activity.javaClass.simpleName,
                true,
                PageType.activity,
                additionalInfo
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startAndStopCount--
        val isChangingConfigurations = activity.isChangingConfigurations
        if (isChangingConfigurations) {
            // This flag is read by isConfigurationChanged in the next onActivityStarted and
            // onActivityResumed for this class.
            mConfigurationChange.put(activity.javaClass.simpleName, true)
        } else {
            // The background is declared only when the stopping activity is the one resumed last.
            // When moving from A to B, B resumes before A stops, so the stop of A does not match.
            val isTopActivity =
                topActivity != null && topActivity == activity.javaClass.simpleName
            if (isTopActivity) {
                wwkk.log(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                topActivity = null
                if (mAppStateChangedListener != null) {
                    mAppStateChangedListener.onAppEnterBackground(
                        activity.javaClass.simpleName, WeakReference(activity)
                    )
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // Any activity being destroyed resets this key to an empty string, even if other
            // activities are still alive.
            crashlytics.setCustomKey(StringFog.decrypt(""), "")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            // Called on every activity destroy; errors are printed and swallowed.
            wwkk.dp().send()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false for class names not yet stored, so a first start or resume counts as a normal
     * one.
     */
    private fun isConfigurationChanged(activity: Activity): Boolean {
        val isConfigurationChanged = mConfigurationChange[activity.javaClass.simpleName]
        return if (isConfigurationChanged != null) {
            isConfigurationChanged
        } else false
    }

    private fun logJump() {
        // Writes to the log only in debug builds; a missing name prints as "null".
        if (wwkk.isDebug()) {
            val last = if (!lastTopActivity.isNullOrEmpty()) lastTopActivity else null
            val top = if (!topActivity.isNullOrEmpty()) topActivity else null
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + last + StringFog.decrypt("") + top)
        }
    }
}
