/*
 * Sets up the wwkk layer on app start, in the main process only. It passes PocketGamesBConfig to
 * init and enables the resume material. Its fragment provider is set to one whose fragment is
 * null.
 */
package com.`fun`.pocket.games

import android.app.Application
import android.os.Build
import android.os.Process
import androidx.fragment.app.Fragment
import com.dorvitec.business.base.WKBaseDproApplication
import com.dorvitec.business.func.material.MaterialFragmentProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class PocketGamesApplication : WKBaseDproApplication() {

    override fun getApplicationId(): String = packageName

    override fun onCreate() {
        super.onCreate()
        if (isMainProcess()) {
            wwkk.init(this, PocketGamesBConfig(), false)
            wwkk.material().resume().isEnable = true
            wwkk.material().resumeFragmentProvider = object : MaterialFragmentProvider {
                override val fragment: Fragment? = null
            }
        }
    }

    // 进程名未知时按主进程处理
    private fun isMainProcess(): Boolean {
        // From API 28 the framework gives the process name directly; older versions look it up by
        // pid through Utils.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            Utils.getProcessName(this, Process.myPid())
        }
        return processName == null || processName == packageName
    }
}
