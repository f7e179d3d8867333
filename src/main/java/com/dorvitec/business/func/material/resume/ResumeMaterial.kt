/*
 * Resume-ad placement, created once and registered for activity lifecycle callbacks when it is
 * built. When enabled, going to the background requests a material and destroys any shown one.
 * Coming back on a main-class activity that is not excluded and not an ad activity, with a
 * material cached, stores that activity's hash and opens a pre-screen. When that same activity
 * next starts, the material is shown and a new one requested. Load checks use a local network and
 * init check when a backup config exists, and the SDK's check otherwise.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import com.android.fluyt.sdk.Fluyt
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.base.AccountConfig.MaterialBean
import com.dorvitec.business.base.WKBaseMainBaseActivity
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.CountDownListener
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class ResumeMaterial private constructor() : AbstractWKBaseMaterial(), LifecycleObserver,
    ResumeActivityLifecycleCallbacks.OnStatusChangeListener {
    private val mLifecycleCallback: ResumeActivityLifecycleCallbacks = ResumeActivityLifecycleCallbacks()
    private var mResumeActivityHash: Int = 0
    private var mMainClass: Class<*> = WKBaseMainBaseActivity::class.java
    private val mExcludeClass = arrayListOf<String>()
    var isEnable = false
    internal var countDownListener: CountDownListener? = null

    internal var countDownMillis = 3000L

    companion object {
        val instance: ResumeMaterial = ResumeMaterial()
    }

    init {
        mLifecycleCallback.onStatusChangeListneer = this
        wwkk.app().registerActivityLifecycleCallbacks(mLifecycleCallback)
    }


    override var material: MaterialBean? = null
        get() {

            // Throws when no value was set and the account has no resume config. The account value
            // is not cached, so it is read again each time.
            return if (field == null) {
                wwkk.account().material?.resume
                    ?: throw RuntimeException(StringFog.decrypt(""))
            } else field
        }

    private fun hasBackupConfig(): Boolean {
        return Fluyt.getArmadaManager().hasBackupMaterialConfig(material!!.davinciId)
    }

    /**
     * The init check runs last and wins: with no network and no init, the init reason is returned.
     */
    private fun checkCanLoad(): String {
        var canLoad = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        if (!Utils.isNetworkAvailable(wwkk.app().applicationContext)) {
            canLoad = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }
        if (wwkk.initStatus() == null || wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE) {
            canLoad = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }
        return canLoad
    }

    override fun canLoadAd(): String {
        return if (hasBackupConfig()) checkCanLoad() else wwkk.fluyt().checkCanLoadWithReason()
    }


    fun setMainClass(mainClass: Class<*>) {
        mMainClass = mainClass
    }

    override fun onApplicationForeground(activity: Activity) {
        if (!isEnable) {
            return
        }
        // isAssignableFrom also accepts subclasses of the main class.
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            if (mExcludeClass.contains(activity.javaClass.canonicalName) || wwkk.material().isFluytActivity(activity)) {
                wwkk.log(TAG(), StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("") )
            } else {
                if (isCacheMaterial()) {
                    // Stored so the matching activity shows the ad on its next start, which
                    // onActivityStarted checks.
                    mResumeActivityHash = activity.hashCode()
                    WKBaseResumePreActivity.start(wwkk.app().applicationContext)
                } else {
                    wwkk.log(TAG(), StringFog.decrypt(""))
                }
            }
        } else {
            wwkk.log(TAG(), StringFog.decrypt("") + mMainClass.getSimpleName())
        }
    }

    override fun onApplicationBackground(activity: Activity) {
        if (!isEnable) {
            return
        }
        checkAndRequestMaterial()
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            // Only a main-class activity going to the background destroys the shown material.
            destroyShownMaterial()
        }
        // Cleared so a later start cannot match an activity from an earlier visit.
        mResumeActivityHash = 0
    }

    override fun onActivityStarted(activity: Activity) {
        // Cleared after a match, so the ad is shown once per return.
        if (mResumeActivityHash == activity.hashCode()) {
            checkAndShowMaterial()
            checkAndRequestMaterial()
            mResumeActivityHash = 0
        }
    }

    fun addExcludeActivityClass(activityClass: Class<out Activity>) {
        // Matching is by canonical name. Adding a class twice stores it twice, and one remove
        // drops only one copy.
        mExcludeClass.add(activityClass.canonicalName)
    }

    fun removeExcludeActivityClass(activityClass: Class<out Activity>) {
        mExcludeClass.remove(activityClass.canonicalName)
    }

    fun addAllExcludeActivityClasses(allExcludeClass: List<Class<out Activity>>?) {
        // A null or empty list does nothing.
        if (allExcludeClass == null || allExcludeClass.size == 0) return
        for (activityClass in allExcludeClass) {
            addExcludeActivityClass(activityClass)
        }
    }
}
