/*
 * Decides whether a given ad type may be shown by watching activity lifecycle events. Each
 * started, resumed, paused or stopped event is keyed by activity.toString() and passed to every
 * ActivitySession. Each session counts how many resumed activities match one of its prefixes, and
 * remembers which activity was in front before one of those opened. isShowAllowed and
 * hasForegroundActivity only read that shared state, so sessions know only about events received
 * after this object is registered as lifecycle callbacks.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.utility.ArmadaLog

internal class ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by MaterialType constant. The values collection can hold the same session under two
     * keys, and the loops below then call it once per key.
     */
    private val sessionsByType = HashMap<Int, ActivitySession>()

    init {
        // Keywords are prefixes tested with startsWith against activity.toString(). Empty keywords
        // are skipped, so an empty set matches nothing.
        val admobPopupKeywords = HashSet<String>().apply { add(StringFog.decrypt("")) }
        val admobPopupSession = ActivitySession(StringFog.decrypt(""), admobPopupKeywords)
        sessionsByType[MaterialType.TYPE_ADMOB_POPUP] = admobPopupSession
        // TYPE_ADMOB_POPUP and TYPE_ADMOB_REWARDED share one session object. Every loop over
        // values reaches it twice, so a matching resume adds 2 to its openCount and the matching
        // pause takes 2 away, which still balances.
        sessionsByType[MaterialType.TYPE_ADMOB_REWARDED] = admobPopupSession

        val fbKeywords = HashSet<String>().apply { add(StringFog.decrypt("")) }
        sessionsByType[MaterialType.TYPE_FACEBOOK_POPUP] =
            ActivitySession(StringFog.decrypt(""), fbKeywords)

        val splitKeywords = HashSet<String>().apply {
            add(StringFog.decrypt(""))
            add(StringFog.decrypt(""))
            // Any one of the three prefixes is enough for an activity to count as open for this
            // type.
            add(StringFog.decrypt(""))
        }
        sessionsByType[MaterialType.TYPE_CMS_INTERSTITIAL] =
            ActivitySession(StringFog.decrypt(""), splitKeywords)
    }

    override fun onActivityStarted(activity: Activity) {
        // Unless the activity overrides toString, this is the class name followed by @ and a hash.
        // Prefix matching therefore works on the class name, and two instances of the same class
        // give different strings.
        val a = activity.toString()
        for (s in sessionsByType.values) {
            s.onStarted(a)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val a = activity.toString()
        for (s in sessionsByType.values) {
            s.onResumed(a)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val a = activity.toString()
        for (s in sessionsByType.values) {
            s.onPaused(a)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val a = activity.toString()
        for (s in sessionsByType.values) {
            s.onStopped(a)
        }
    }

    fun isShowAllowed(name: Int): Boolean {
        val session = sessionsByType[name]
        // A type with no session has nothing to wait for, so any value other than the four keys
        // set in init always returns true.
        return session == null || session.isAllowed()
    }

    /**
     * True as soon as any session, for any type, has at least one matching activity resumed and
     * not yet paused.
     */
    fun hasForegroundActivity(): Boolean {
        for (session in sessionsByType.values) {
            if (session.hasOpenActivity()) {
                return true
            }
        }
        return false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Per-type state. resumedName is the activity currently in front. openCount is matching
     * resumes minus matching pauses. pendingName is the last non-matching activity resumed.
     * activeName is the pendingName captured when a matching activity resumed.
     */
    private class ActivitySession(private val tag: String, private val keywords: Set<String>) {
        private var resumedName: String? = null
        private var activeName: String? = null
        private var pendingName: String? = null
        private var openCount = 0

        private fun matchesKeyword(s: String): Boolean {
            for (k in keywords) {
                if (k.isNotEmpty() && s.startsWith(k)) return true
            }
            return false
        }

        /**
         * Start events leave the state unchanged; only resume, pause and stop move it.
         */
        fun onStarted(s: String) {
        }

        fun onResumed(name: String) {
            resumedName = name
            // Example: host A resumes, so pendingName=A. Matching X then resumes, so openCount=1
            // and activeName=A. If no non-matching activity has resumed yet, activeName becomes
            // null.
            if (matchesKeyword(name)) {
                openCount++
                val p = pendingName
                if (p != null) {
                    activeName = p
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.i(tag + StringFog.decrypt("") + activeName)
                    }
                } else {
                    activeName = null
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.i(tag + StringFog.decrypt(""))
                    }
                }
            } else {
                pendingName = name
            }
        }

        fun onPaused(s: String) {
            // Cleared only when the same activity pauses, so a late pause from an older activity
            // cannot erase the newer one in front.
            if (s == resumedName) resumedName = null
            if (matchesKeyword(s)) {
                openCount--
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.i(tag + StringFog.decrypt(""))
                }
            }
        }

        fun onStopped(s: String) {
            // Requires openCount<=0 so the remembered activity is not forgotten while a matching
            // activity is still open above it.
            if (activeName != null && activeName == s && openCount <= 0) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.i(activeName + StringFog.decrypt("") + tag + StringFog.decrypt(""))
                }
                activeName = null
            }
        }

        // Allowed only when no matching activity is open and the active one is not in front.
        fun isAllowed(): Boolean {
            // Trace: after X pauses, openCount=0; A resumes, so resumedName=A, which equals
            // activeName, and this returns false. Once A stops, activeName becomes null and it
            // returns true.
            return openCount <= 0 && (activeName == null || !activeName.equals(resumedName, true))
        }

        fun hasOpenActivity(): Boolean {
            return openCount > 0
        }
    }
}
