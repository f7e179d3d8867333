/*
 * Implements IUtility mostly by handing each query to the host-supplied IFluytAssist. A few
 * getters change the result. getVersionCode turns the numeric version into a string, and the
 * server, DVC and CDN URL getters put a constant in front of the assist's URL. getFluytVersionCode
 * returns a constant without asking the assist, and getNotificationChannel returns null below API
 * 26. forcePersonalizedMaterial combines a feature switch from Fluyt.armadaManager with the
 * device's country region.
 */
package com.android.fluyt.sdk

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import com.android.fluyt.api.IFluytAssist
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.IUtility
import com.policy.components.info.util.Utils

internal class ArmadaUtility(
    private val mAssist: IFluytAssist
) : IUtility {
    override fun getEditorPackageName(): String? {
        return mAssist.getEditorPackageName()
    }

    override fun getAppId(): String {
        return mAssist.getAppId()
    }

    /**
     * The assist's version is turned into text, so a version of 120 becomes "120".
     */
    override fun getVersionCode(): String {
        return mAssist.getVersion().toString()
    }

    override fun getInputType(): String? {
        return mAssist.getInputType()
    }

    override fun getServerRegion(): String {
        return mAssist.getServerRegion()
    }

    override fun getServerUrl(): String {
        // The result is a constant prefix joined to whatever the assist returns, so the assist
        // supplies only the rest of the URL.
        return StringFog.decrypt("") + mAssist.getServerUrl()
    }

    override fun getToken(): String? {
        return mAssist.getToken()
    }

    override fun getForegroundApp(): String? {
        return mAssist.getForegroundApp()
    }

    override fun getChannelCode(): String {
        return mAssist.getChannelCode()
    }

    override fun getRecommendChannelCode(): String {
        return mAssist.getRecommendChannelCode()
    }

    override fun getFluytVersionCode(): String {
        // This constant comes from this class, not from the assist.
        return StringFog.decrypt("")
    }

    override fun getNotificationChannel(): NotificationChannel? {
        // NotificationChannel exists only from API 26, so older devices get null and the assist is
        // never asked.
        if (Build.VERSION.SDK_INT >= 26) {
            return mAssist.getNotificationChannel()
        }
        return null
    }

    override fun getDVCServerUrl(): String {
        return StringFog.decrypt("") + mAssist.getDVCServerUrl()
    }

    override fun getCDNServerUrl(): String {
        return StringFog.decrypt("") + mAssist.getCDNServerUrl()
    }

    override fun foregroundAppSense(): Boolean {
        return mAssist.foregroundAppSense()
    }

    override fun tkOn(): Boolean {
        return mAssist.tkOn()
    }

    /**
     * This returns true only when Fluyt.armadaManager reports PERSONAL_AD_TU enabled (called with
     * false as its second argument) and the device's region differs from a constant.
     */
    override fun forcePersonalizedMaterial(context: Context): Boolean {
        if (!Fluyt.armadaManager
                .isFunctionEnabled(Fluyt.PERSONAL_AD_TU, false)
        ) {
            return false
        }
        // The comparison ignores case, so "us" and "US" match. If getCountryRegion returns null,
        // equals gives false and the method returns true.
        return !StringFog.decrypt("").equals(
            Utils.getCountryRegion(
                context
            ), true
        )
    }

    override fun getCertificateFilePath(): String {
        return mAssist.getCertificateFilePath()
    }

    override fun getCertificatePassword(): String? {
        return mAssist.getCertificatePassword()
    }

    override fun getCertificatePathType(): String {
        return mAssist.getCertificatePathType()
    }

    override fun getConfigAssist(): IConfigAssist {
        return mAssist.getConfigAssist()
    }

    override fun ignoreSSLCertificate(): Boolean {
        return mAssist.ignoreSSLCertificate()
    }

    override fun optionalUsageEnabled(): Boolean {
        return mAssist.optionalUsageEnabled()
    }
}
