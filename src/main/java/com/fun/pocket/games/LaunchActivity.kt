package com.`fun`.pocket.games

import android.content.Intent
import com.dorvitec.business.base.WKBaseLaunchActivity

class LaunchActivity : WKBaseLaunchActivity() {

    override val isEnterMaterialMaterialEnable: Boolean
        get() = true

    override val isEnterSkipMaterialEnable: Boolean
        get() = false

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
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
