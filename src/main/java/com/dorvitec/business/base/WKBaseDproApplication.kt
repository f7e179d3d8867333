package com.dorvitec.business.base

import android.os.Build
import android.os.Process

import com.android.fluyt.sdk.Fluyt
import com.compat.service.ServiceCompatMgr
import com.`fun`.pocket.games.StringFog
import com.spore.common.dpro.basic.CommonJobService
import com.spore.common.dpro.sun.DproApplication
import com.spore.common.dpro.sun.DproConfigurations
import com.dorvitec.business.dpro.WKBaseDproReceiver
import com.dorvitec.business.dpro.WKBaseDproService
import com.dorvitec.business.dpro.WKBasePollingReceiver
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.utils.Utils

abstract class WKBaseDproApplication : DproApplication() {
    abstract fun getApplicationId(): String
    override fun onCreate() {
        super.onCreate()
        if (packageName == Utils.getProcessName(this, Process.myPid())) {
            Fluyt.withApplicationOnCreate(this)
        }
        try {
            ServiceCompatMgr.getInstance().startCompatService(this, WKBasePollingService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getDproConfigurations(): DproConfigurations {
        val pollingConfiguration = DproConfigurations.DproConfiguration(
                "${getApplicationId()}${StringFog.decrypt("")}",
                WKBasePollingService::class.java.canonicalName ?: "",
                WKBasePollingReceiver::class.java.canonicalName ?: "")

        val dproConfiguration = DproConfigurations.DproConfiguration(
                "${getApplicationId()}${StringFog.decrypt("")}",
                WKBaseDproService::class.java.canonicalName ?: "",
                WKBaseDproReceiver::class.java.canonicalName ?: "")

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val jobConfiguration = DproConfigurations.DproConfiguration(
                    "${getApplicationId()}${StringFog.decrypt("")}", CommonJobService::class.java.canonicalName
                    ?: "")
            DproConfigurations(pollingConfiguration, dproConfiguration, jobConfiguration, null)
        } else {
            DproConfigurations(pollingConfiguration, dproConfiguration, null)
        }
    }
}
