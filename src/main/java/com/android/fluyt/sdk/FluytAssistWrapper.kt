package com.android.fluyt.sdk

import android.app.NotificationChannel
import android.content.Context
import com.android.fluyt.api.IDefaultSwitches
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IUserSwitches

class FluytAssistWrapper(private val mBase: IFluytAssist) : IFluytAssist {


    private var mHourlyDP: HourlyDP? = null

    override val serverRegion: String?
        get() = mBase.serverRegion
    override val serverUrl: String?
        get() = mBase.serverUrl
    override val dVCServerUrl: String
        get() = mBase.dVCServerUrl
    override val cDNServerUrl: String
        get() = mBase.cDNServerUrl
    override val isPremium: Boolean
        get() = mBase.isPremium
    override val token: String?
        get() = mBase.token
    override val appId: String?
        get() = mBase.appId
    override val version: Int
        get() = mBase.version
    override val channelCode: String?
        get() = mBase.channelCode
    override val recommendChannelCode: String?
        get() = mBase.recommendChannelCode
    override val appLabelRes: Int
        get() = mBase.appLabelRes
    override val inputType: String?
        get() = mBase.inputType
    override val editorPackageName: String?
        get() = mBase.editorPackageName
    override val foregroundApp: String?
        get() = mBase.foregroundApp
    override val defaultSwitches: IDefaultSwitches
        get() = mBase.defaultSwitches
    override val userSwitches: IUserSwitches
        get() = mBase.userSwitches
    override val backupMaterialConfigs: HashMap<Int, String>
        get() = mBase.backupMaterialConfigs
    override val backupFunctionConfigs: HashMap<Int, String>
        get() = mBase.backupFunctionConfigs
    override val notificationChannel: NotificationChannel?
        get() = mBase.notificationChannel

    override val certificateFilePath: String?
        get() = mBase.certificateFilePath

    override val certificatePassword: String?
        get() = mBase.certificatePassword

    override val certificatePathType: String?
        get() = mBase.certificatePathType

    fun setHourDP(hourlyDP: HourlyDP) {
        mHourlyDP = hourlyDP
    }

    override fun debugMode(): Boolean = mBase.debugMode()

    override fun canUploadInfo(): Boolean = mBase.canUploadInfo()

    override fun tkOn(): Boolean = mBase.tkOn()

    override val configAssist
        get() = mBase.configAssist

    override fun foregroundAppSense(): Boolean = mBase.foregroundAppSense()

    override fun initializeDP(context: Context) {
        mBase.initializeDP(context)
    }

    override fun recordData(key: String, value: String) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    override fun recordData(key: String, value: Int) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    override fun recordData(key: String, value: Boolean) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    override fun recordData(key: String, map: Map<String, Any>) {
        mBase.recordData(key, map)
        mHourlyDP?.recordData(key, map)
    }

    override fun recordRData(key: String, map: Map<String, Any>?) {
        mBase.recordRData(key, map)
        mHourlyDP?.recordRData(key, map)
    }

    override fun recordFirebase(key: String, map: Map<String, Any>?) {
        mBase.recordFirebase(key, map)
    }

    override fun ignoreSSLCertificate(): Boolean =
        mBase.ignoreSSLCertificate()

    override fun optionalUsageEnabled(): Boolean =
        mBase.optionalUsageEnabled()
}
