/*
 * Implements the IFluytAssist callbacks that the Fluyt library queries for configuration,
 * identity, server addresses, event recording and certificate settings, mostly by forwarding to
 * wwkk, ConfigManager, ServerLocator and DavinciHelper. Several capability queries return fixed
 * values (null, false, 0 or true) rather than computing anything. The only state is one
 * IConfigAssist object, created with the class and returned by every getConfigAssist call.
 * Recording methods copy the caller's map into a new mutable map before forwarding it, and the R
 * and Firebase variants record nothing when params is null.
 */
package com.dorvitec.business.func.fluyt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.android.fluyt.api.IDefaultSwitches
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IUserSwitches
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IConfigAssist
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 *  fluyt 配置
 */
class WKBaseFluytAssist : IFluytAssist {
    /**
     * Created once per WKBaseFluytAssist. readConfig ignores its context argument and uses a fixed
     * key, so every call reads the same ConfigManager entry.
     */
    private val configAssistImpl = object : IConfigAssist {
        override fun readConfig(context: Context): String? {
            return ConfigManager.getConfig(StringFog.decrypt(""))
        }
    }

    override fun getConfigAssist(): IConfigAssist {
        return configAssistImpl
    }

    override fun getForegroundApp(): String? {
        return null
    }

    override fun getEditorPackageName(): String? {
        return null
    }

    override fun getInputType(): String? {
        return null
    }

    override fun foregroundAppSense(): Boolean {
        return false
    }

    override fun tkOn(): Boolean {
        return false;
    }

    override fun optionalUsageEnabled(): Boolean {
        return false
    }

    override fun canUploadInfo(): Boolean {
        // 是否上传信息
        return true
    }

    override fun debugMode(): Boolean {
        return wwkk.isDebug
    }

    override fun getServerRegion(): String {
        // Passes true to getServerRegion. EU and AP each map to their own string, and every other
        // region falls to the else branch.
        val region = ServerLocator.getServerRegion(true)
        return when (region) {
            Region.EU -> {
                StringFog.decrypt("")
            }
            Region.AP -> {
                StringFog.decrypt("")
            }
            else -> {
                StringFog.decrypt("")
            }
        }
    }

    override fun getServerUrl(): String {
        // A null domain becomes an empty string so that the non-null return type holds.
        return DavinciHelper.getDomain() ?: ""
    }

    override fun getDVCServerUrl(): String {
        return DavinciHelper.getSspstatUrl()
    }

    override fun getCDNServerUrl(): String {
        return ServerLocator.getCDNServerAddress()
    }

    override fun isPremium(): Boolean {
        return wwkk.ibc().isVip
    }

    override fun getToken(): String? {
        return wwkk.getToken()
    }

    override fun getUserSwitches(): IUserSwitches {
        // The cast throws ClassCastException if userSwitches is not an IUserSwitches.
        return wwkk.fluyt().userSwitches as IUserSwitches
    }

    override fun getAppId(): String {
        return wwkk.app().packageName
    }

    override fun getVersion(): Int {
        return Utils.getVersionCode(wwkk.app().applicationContext)
    }

    override fun getChannelCode(): String {
        return wwkk.getChannelCode()
    }

    override fun getRecommendChannelCode(): String {
        return wwkk.getRecommendChannelCode()
    }

    /**
     * The context parameter is unused because init takes no arguments.
     */
    override fun initializeDP(context: Context) {
        wwkk.dp().init()
    }

    override fun recordData(key: String, value: String) {
        wwkk.dp().recordNoFireBase(key, value)
    }

    override fun recordData(key: String, value: Int) {
        wwkk.dp().recordNoFireBase(key, value)
    }

    override fun recordData(key: String, value: Boolean) {
        wwkk.dp().recordNoFireBase(key, value)
    }

    override fun recordData(key: String, value: Map<String, Any>) {
        // toMutableMap builds a new map, so the forwarded map is a separate mutable instance from
        // the caller's.
        wwkk.dp().recordNoFireBase(key, value.toMutableMap())
    }

    override fun recordRData(event: String, params: Map<String, Any>?) {
        // A null params map means the event is not recorded at all, rather than recorded without
        // parameters.
        params?.also {
            wwkk.dp().recordForR(event, it.toMutableMap())
        }
    }

    override fun recordFirebase(event: String, params: Map<String, Any>?) {
        params?.also {
            wwkk.dp().recordForFirebase(event, it.toMutableMap())
        }
    }

    override fun getNotificationChannel(): NotificationChannel? {
        // NotificationChannel exists only from API 26 (O), so older devices get null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(StringFog.decrypt(""), StringFog.decrypt(""), NotificationManager.IMPORTANCE_HIGH)
        } else {
            null
        }
    }

    /**
     * Builds the result in two layers. First it adds the ConfigManager entry, keyed by the
     * davinciId of the account material's enter. Then putAll adds every entry from ibc
     * backupMaterialConfigs, overwriting the first entry when the same id appears. A missing
     * config adds nothing and logs nothing, while a null material or enter logs an error. Example:
     * config present with davinciId 5, plus backups {5: x, 7: y}, gives {5: x, 7: y}.
     */
    override fun getBackupMaterialConfigs(): HashMap<Int, String> {
        val allConfigs = HashMap<Int, String>()
        ConfigManager.getConfig(StringFog.decrypt(""))?.also {
            val material = wwkk.account().material
            if (null != material) {
                val _ads = material.enter
                if (null != _ads) {
                    allConfigs[_ads.davinciId] = it
                } else {
                    wwkk.loge(StringFog.decrypt(""))
                }
            } else {
                wwkk.loge(StringFog.decrypt(""))
            }
        }

        wwkk.ibc().backupMaterialConfigs?.also {
            allConfigs.putAll(it)
            wwkk.log(StringFog.decrypt("") + it)
        } ?: wwkk.logw(StringFog.decrypt(""))
        wwkk.log(StringFog.decrypt("") + allConfigs)
        return allConfigs
    }

    override fun getBackupFunctionConfigs(): HashMap<Int, String> {
        // Null backups yield a new empty map; otherwise the property's value is returned as is.
        if (wwkk.ibc().backupFunctionConfigs == null) {
            return HashMap()
        }
        return wwkk.ibc().backupFunctionConfigs!!
    }

    override fun getCertificateFilePath(): String {
        // Missing trust gives an empty path and an empty path type, but a null password.
        return wwkk.account().trust?.filePath ?: ""
    }

    override fun getCertificatePassword(): String? {
        return wwkk.account().trust?.password
    }

    override fun getCertificatePathType(): String {
        return wwkk.account().trust?.pathType ?: ""
    }

    /**
     * With no trust config the result equals isDebug. With trust, a debug build returns
     * trust.disableForDebug and a non-debug build returns false. So outside debug builds this
     * returns false only when trust is present.
     */
    override fun ignoreSSLCertificate(): Boolean {
        return if (wwkk.account().trust == null) {
            wwkk.isDebug
        } else {
            if (wwkk.isDebug) {
                wwkk.account().trust!!.disableForDebug
            } else {
                false
            }
        }
    }

    /**
     * Returns a fixed 0 rather than a resource id.
     */
    override fun getAppLabelRes(): Int {
        return 0
    }

    override fun getDefaultSwitches(): IDefaultSwitches? {
        return null
    }
}
