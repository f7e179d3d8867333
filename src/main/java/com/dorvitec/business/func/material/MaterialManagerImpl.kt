/*
 * Creates a single MaterialManager, registers it with wwkk.Ext and hands out the singleton enter,
 * exit, resume and splash-counter materials. init starts the resume material by looking the
 * manager up through wwkk.material() rather than calling resume() on itself.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.R
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial
import com.dorvitec.business.wwkk

class MaterialManagerImpl private constructor() : MaterialManager {

    companion object {
        @Volatile
        private var instance: MaterialManagerImpl? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two racing threads from each building one.
         * Repeated calls register the same instance again.
         */
        fun registerInstance() {
            wwkk.Ext.setMaterialManager(
                instance ?: synchronized(this) {
                    instance ?: MaterialManagerImpl().apply { instance = this }
                }
            )
        }


    }

    override fun init() {
        wwkk.material().resume()
    }

    override fun enter(): EnterMaterial {
        return EnterMaterial.instance
    }

    override fun exit(): ExitMaterial {
        return ExitMaterial.instance
    }

    override fun resume(): ResumeMaterial {
        return ResumeMaterial.instance
    }

    override fun enterSkip(): SplashCounterMaterial {
        return SplashCounterMaterial.INSTANCE
    }

    override var isFixEnterConflict: Boolean = false
    /**
     * Only the activity's simple class name is compared, so same-named classes in different
     * packages both match, and an empty array gives false.
     */
    override fun isFluytActivity(activity: Activity): Boolean {
        activity.resources.getStringArray(R.array.fluyt_activity_list).forEach {
            if (activity.javaClass.simpleName == it)
                return true
        }
        return false
    }

    /**
     * Reading this before something assigns it throws UninitializedPropertyAccessException.
     */
    override lateinit var resumeFragmentProvider: MaterialFragmentProvider

    override fun destroy() {}

}
