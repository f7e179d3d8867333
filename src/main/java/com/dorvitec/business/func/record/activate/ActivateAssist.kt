/*
 * Supplies the activation client with the device, app and channel values it asks for. Each getter
 * of AbsActivateAssist is overridden and answered by shared helpers or the wwkk entry point. The
 * only state is the context given at construction; Activator builds one instance and hands it to
 * ActivateClient.initialize.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import com.cloud.sdk.activate.AbsActivateAssist
import com.cloud.sdk.activate.KVParam
import com.cloud.sdk.utils.DeviceIDUtils
import com.`fun`.pocket.games.StringFog
import com.nip.p.TrustMeta
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.MetaData
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class ActivateAssist(private val mContext: Context) : AbsActivateAssist() {
    override fun getTrustMeta(): TrustMeta {
        return TrustUtils.getMetaFromAccount()
    }

    override fun getUUID(): String {
        return DeviceIDUtils.getUUID(mContext)
    }

    override fun getAppName(): String {
        // Falls back to an empty string when the account has no package, so the client never
        // receives null here.
        return wwkk.account().pkg ?: ""
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }

    override fun isDebugMode(): Boolean {
        return wwkk.isDebug()
    }

    override fun getServerAddress(): String? {
        return DavinciHelper.getDomain()
    }

    override fun getRecommendChannelCode(): String {
        return wwkk.getRecommendChannelCode()
    }

    override fun getChannelCode(): String {
        return wwkk.getChannelCode()
    }

    /**
     * Builds three key/value pairs in a fixed order: the package name, all manifest metadata
     * joined into one string, and the GAID.
     */
    override fun getOtherParams(): List<KVParam> {
        val host = KVParam()
        host.key = StringFog.decrypt("")
        host.value = wwkk.app().packageName
        val appName = KVParam()
        appName.key = StringFog.decrypt("")
        appName.value = MetaData.getAllMetaDataString(wwkk.app().applicationContext)
        val gaid = GaidUpload.getGaid()
        val gp = KVParam()
        gp.key = StringFog.decrypt("")
        gp.value = gaid
        // Side effect on every call: GaidUpload is told which GAID went out with this activation,
        // so repeated calls overwrite that record.
        GaidUpload.setActivateWithGaid(gaid)
        return mutableListOf<KVParam>().apply {
            add(host)
            add(appName)
            add(gp)
        }
    }

    override fun getSO(): String {
        return Utility.getMncSim(wwkk.app())
    }

    override fun getAID(): String {
        return DeviceIDUtils.getAndroidID(wwkk.app().applicationContext)
    }
}
