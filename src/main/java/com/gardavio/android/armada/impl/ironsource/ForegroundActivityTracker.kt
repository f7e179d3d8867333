/*
 * Forwards activity pause and resume to the IronSource SDK and supplies the ad loaders with an
 * activity to start the SDK with. It registers itself as an activity lifecycle listener. init must
 * run once with the Application before any callbacks arrive, and it also sets the IronSource user
 * id. The loaders read appKey when they make their first load request.
 */
package com.gardavio.android.armada.impl.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.ironsource.mediationsdk.IronSource

object ForegroundActivityTracker : Application.ActivityLifecycleCallbacks {

    var appKey: String? = null

    fun init(app: Application) {
        val advertiserId = IronSource.getAdvertiserId(app)
        // TextUtils.isEmpty is true for both null and an empty string, so either case uses the
        // fixed fallback user id instead of the advertiser id.
        if (TextUtils.isEmpty(advertiserId)) {
            IronSource.setUserId(StringFog.decrypt(""))
        } else {
            IronSource.setUserId(advertiserId)
        }
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Prefers the activity in the foreground and falls back to the last created one; both come
     * from weak references held by ArmadaInitializer, so this is null when neither is set or both
     * were collected.
     */
    fun getForegroundActivity(): Activity? {
        var activity = ArmadaInitializer.mForegroundActivity?.get()
        if (null == activity) {
            activity = ArmadaInitializer.mLastCreatedActivity?.get()
        }
        return activity
    }

    override fun onActivityPaused(activity: Activity) {
        val className = activity.javaClass.name
        // Activities whose class name contains the marker string are skipped; onActivityResumed
        // uses the same test, so pause and resume stay paired for each activity.
        if (!className.contains(StringFog.decrypt(""))) {
            IronSource.onPause(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val className = activity.javaClass.name
        if (!className.contains(StringFog.decrypt(""))) {
            IronSource.onResume(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        // do nothing
    }

    override fun onActivityStopped(activity: Activity) {
        // do nothing
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // do nothing
    }

}
