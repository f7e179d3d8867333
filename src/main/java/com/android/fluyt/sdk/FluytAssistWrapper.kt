/*
 * Wraps another IFluytAssist and forwards every call to it unchanged, except that recordData and
 * recordRData are also copied into an optional HourlyDP. No HourlyDP is attached until setHourDP
 * is called, so until then the wrapper behaves exactly like the wrapped instance. recordFirebase
 * and the config, switch and certificate getters only ever reach the wrapped instance.
 */
package com.android.fluyt.sdk

import android.app.NotificationChannel
import android.content.Context
import com.android.fluyt.api.IDefaultSwitches
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IUserSwitches

class FluytAssistWrapper(private val mBase: IFluytAssist) : IFluytAssist {


    /**
     * Stays null until setHourDP is called; while it is null, the safe calls in the record methods
     * skip the hourly copy.
     */
    private var mHourlyDP: HourlyDP? = null

    override fun getServerRegion(): String? = mBase.getServerRegion()
    override fun getServerUrl(): String? = mBase.getServerUrl()
    override fun getDVCServerUrl(): String = mBase.getDVCServerUrl()
    override fun getCDNServerUrl(): String = mBase.getCDNServerUrl()
    override fun isPremium(): Boolean = mBase.isPremium()
    override fun getToken(): String? = mBase.getToken()
    override fun getAppId(): String? = mBase.getAppId()
    override fun getVersion(): Int = mBase.getVersion()
    override fun getChannelCode(): String? = mBase.getChannelCode()
    override fun getRecommendChannelCode(): String? = mBase.getRecommendChannelCode()
    override fun getAppLabelRes(): Int = mBase.getAppLabelRes()
    override fun getInputType(): String? = mBase.getInputType()
    override fun getEditorPackageName(): String? = mBase.getEditorPackageName()
    override fun getForegroundApp(): String? = mBase.getForegroundApp()
    override fun getDefaultSwitches(): IDefaultSwitches? = mBase.getDefaultSwitches()
    override fun getUserSwitches(): IUserSwitches = mBase.getUserSwitches()
    override fun getBackupMaterialConfigs(): HashMap<Int, String> = mBase.getBackupMaterialConfigs()
    override fun getBackupFunctionConfigs(): HashMap<Int, String> = mBase.getBackupFunctionConfigs()
    override fun getNotificationChannel(): NotificationChannel? = mBase.getNotificationChannel()

    override fun getCertificateFilePath(): String? = mBase.getCertificateFilePath()

    override fun getCertificatePassword(): String? = mBase.getCertificatePassword()

    override fun getCertificatePathType(): String? = mBase.getCertificatePathType()

    /**
     * Replaces any HourlyDP attached earlier, so only the latest one receives later copies.
     */
    fun setHourDP(hourlyDP: HourlyDP) {
        mHourlyDP = hourlyDP
    }

    override fun debugMode(): Boolean = mBase.debugMode()

    override fun canUploadInfo(): Boolean = mBase.canUploadInfo()

    override fun tkOn(): Boolean = mBase.tkOn()

    override fun getConfigAssist() = mBase.getConfigAssist()

    override fun foregroundAppSense(): Boolean = mBase.foregroundAppSense()

    override fun initializeDP(context: Context) {
        mBase.initializeDP(context)
    }

    /**
     * The wrapped instance is called first. If that call throws, the hourly copy is never
     * recorded.
     */
    override fun recordData(key: String, value: String) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    /**
     * The Int value is handed to HourlyDP as is, and HourlyDP stores it unconverted.
     */
    override fun recordData(key: String, value: Int) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    override fun recordData(key: String, value: Boolean) {
        mBase.recordData(key, value)
        mHourlyDP?.recordData(key, value)
    }

    /**
     * The same map object goes to both receivers. Anything the first one puts into it is visible
     * to the second.
     */
    override fun recordData(key: String, map: Map<String, Any>) {
        mBase.recordData(key, map)
        mHourlyDP?.recordData(key, map)
    }

    /**
     * A null map is passed unchanged to both receivers. HourlyDP forwards it to DPRecorder as
     * null.
     */
    override fun recordRData(key: String, map: Map<String, Any>?) {
        mBase.recordRData(key, map)
        mHourlyDP?.recordRData(key, map)
    }

    /**
     * Unlike recordData and recordRData, this call is never copied into HourlyDP.
     */
    override fun recordFirebase(key: String, map: Map<String, Any>?) {
        mBase.recordFirebase(key, map)
    }

    override fun ignoreSSLCertificate(): Boolean =
        mBase.ignoreSSLCertificate()

    override fun optionalUsageEnabled(): Boolean =
        mBase.optionalUsageEnabled()
}
