/*
 * Contract for the material module: init and destroy, accessors for the enter, exit, resume and
 * enter-skip material objects, a conflict flag, an activity check, and the fragment provider used
 * by resume material. wwkk.init calls init right after all modules are registered.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial

interface MaterialManager {

    fun init()

    fun destroy()

    fun enter(): EnterMaterial

    fun exit(): ExitMaterial

    fun resume(): ResumeMaterial

    fun enterSkip(): SplashCounterMaterial

    var isFixEnterConflict: Boolean

    fun isFluytActivity(activity: Activity): Boolean

    var resumeFragmentProvider: MaterialFragmentProvider
}
