/*
 * Launch screen of the host app. It hands the launch intent to NotificationMgr so a tapped
 * notification is handled, and turns on both entry material options of WKBaseLaunchActivity. It
 * moves to MainActivity when any of the four entry callbacks fires: success, failure, skip or
 * timeout.
 */
package com.`fun`.pocket.games

import android.content.Intent
import android.os.Bundle
import com.dorvitec.business.base.WKBaseLaunchActivity
import com.dorvitec.business.func.firebase.push.Handleable
import com.utility.push.notification.NotificationMgr

class LaunchActivity : WKBaseLaunchActivity(), Handleable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationMgr.handleNotificationClickEvent(this, intent)
    }

    override val isEnterMaterialMaterialEnable: Boolean
        get() = true

    override val isEnterSkipMaterialEnable: Boolean
        get() = true

    override fun onEnterSkipFinish() {
        startMain()
    }

    override fun enterMaterialRequestSuccess() {
        startMain()
    }

    override fun enterMaterialRequestFail() {
        startMain()
    }

    override fun enterMaterialDisableMinTimeOut() {
        startMain()
    }

    private fun startMain() {
        // More than one callback can fire; once finish() has run, isFinishing is true, so only the
        // first starts MainActivity.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
