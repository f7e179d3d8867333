/*
 * Hands ad details from a show event to the next matching activity, and closes that activity once
 * it stops. register installs one LifecycleCallbacks object in two places: as the application's
 * activity lifecycle listener and as a show listener in ListenerRegistry. onShow must therefore
 * fire before the target activity resumes, or nothing is attached. On resume, a matching activity
 * gets the pending ArmadaInfo as an intent extra and the pending ad keyed by its hash code. On
 * stop, that extra leads to a data report, the ad's onClose and finish.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.cache.ImageRequestManager
import com.gardavio.android.armada.core.BaseMaterial

class ArmadaLifecycleTracker {

    private var callbacks : LifecycleCallbacks? = null

    /**
     * Each call registers a new callbacks object with the application without unregistering an
     * earlier one.
     */
    fun register(application: Application) {
        callbacks = LifecycleCallbacks()
        application.registerActivityLifecycleCallbacks(callbacks!!)
        callbacks?.let {
            ListenerRegistry.addShowListener(it)
        }
    }

    inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks, ListenerRegistry.ShowListener {
        private var pendingInfo: ArmadaInfo? = null
        private var pendingAd: BaseMaterial? = null
        private val adsByActivity = HashMap<Int, BaseMaterial>()
        private var currentActivityName: String? = null

        /**
         * Only the latest pair is kept, so a second show before any matching resume replaces the
         * first.
         */
        override fun onShow(ad: BaseMaterial, info: ArmadaInfo) {
            pendingAd = ad
            pendingInfo = info
        }

        override fun onActivityResumed(activity : Activity) {
            currentActivityName = activity.javaClass.getCanonicalName()
            // Pending values are cleared only by a matching activity, so non-matching activities
            // resumed in between leave them waiting.
            if (KeywordFilter.instance.containsKeyword(activity.javaClass.canonicalName)) {
                pendingInfo?.also {
                    activity.intent.putExtra(StringFog.decrypt(""), it)
                }
                pendingAd?.also {
                    adsByActivity[activity.hashCode()] = it
                }
                pendingAd = null
                pendingInfo = null
            }
        }

        override fun onActivityStopped(activity : Activity) {
            if (KeywordFilter.instance.containsKeyword(activity.javaClass.canonicalName)) {
                // Only activities that received the extra on resume are reported and finished; a
                // matching activity resumed with nothing pending is left running.
                activity.intent.getParcelableExtra<ArmadaInfo>(StringFog.decrypt(""))?.also {
                    val params = HashMap<String, Any>()
                    params[statusKey] = it.status
                    it.label?.also {
                        params[labelKey] = it
                    }
                    // This is the last resumed activity, which may differ from the one now
                    // stopping.
                    currentActivityName?.let {
                        params[activityKey] = it
                    }
                    ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), params)
                    val ad = adsByActivity.remove(activity.hashCode())
                    ad?.onClose()
                    activity.finish()
                }
            }
        }

        override fun onActivityDestroyed(activity : Activity) {
            ImageRequestManager.removeByActivity(activity)
        }

        override fun onActivityCreated(activity : Activity, savedInstanceState : Bundle?) { }

        override fun onActivityPaused(activity : Activity) { }

        override fun onActivitySaveInstanceState(activity : Activity, outState : Bundle) { }

        override fun onActivityStarted(activity : Activity) {}
    }

    companion object {
        private val TAG = StringFog.decrypt("")
        private val statusKey = StringFog.decrypt("")
        private val labelKey = StringFog.decrypt("")
        private val activityKey = StringFog.decrypt("")

        /**
         * Synchronized lazy init yields a single tracker even when getInstance is first called
         * from several threads.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ArmadaLifecycleTracker()
        }

        fun getInstance() = lazyInstance.value
    }

}
