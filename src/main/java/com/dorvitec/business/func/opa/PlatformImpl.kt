/*
 * Answers the host platform's queries about token, user, app, region, server, experiments,
 * channels, VIP state and trust data by forwarding each one to the shared wwkk facade or a helper
 * such as ServerLocator, RegionHelper, Utils or TrustUtils. It keeps no state of its own, so every
 * value is read fresh on each call. Only getRegion, getCompassValue and record add logic beyond
 * plain delegation.
 */
package com.dorvitec.business.func.opa

import com.cloud.opa.platform.IPlatform
import com.`fun`.pocket.games.StringFog
import com.nip.p.TrustMeta
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.RegionHelper
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class PlatformImpl : IPlatform {

    override fun getToken(): String? {
        return wwkk.getToken()
    }

    override fun getUserId(): String? {
        return wwkk.opa().userId
    }

    override fun getAppName(): String {

        return wwkk.app().packageName
    }

    override fun getAppVersion(): String {
        return Utils.getVersionCode(wwkk.app().applicationContext).toString()
    }

    override fun getRegion(): String {

        // The test region is chosen only when the test-server switch is on and the server locator
        // reports the US region at the same time; if either condition is false, the normal region
        // is returned.
        var region = if(wwkk.opa().isTestServerEnabled && ServerLocator.getServerRegion(true) == Region.US){
            RegionHelper.Opa.testRegion
        }else{
            RegionHelper.Opa.region
        }
        return region
    }

    override fun getServerAddress(): String {
        return ServerLocator.serverAddress
    }

    override fun getCompassValue(experiment: String, staticVal: String): String {
        // When the experiment equals the decrypted constant, the fallback becomes the account's
        // pull switch as "true" or "false" instead of the caller's staticVal. Either way, the
        // fallback is passed as the default value to the A/B parameter lookup.
        val static = if (StringFog.decrypt("") == experiment) {
            wwkk.account().opa.isOpaPullSwitch.toString()
        } else staticVal
        return wwkk.abtest().getParamStringValue(experiment, static)
    }

    override fun getExperimentMark(): String? {
        return wwkk.abtest().getExperimentMark()
    }


    override fun getChannelCode(): String? {
        return wwkk.getChannelCode()
    }


    override fun getRecommendChannel(): String? {
        return wwkk.getRecommendChannelCode()
    }

    override fun isVip(): Boolean {
        return wwkk.ibc().isVip()
    }

    override fun getAdsVersion(): String {


        return StringFog.decrypt("")
    }


    override fun record(type: String, event: String, params: Map<String, Any>?) {
        // A null params map drops the event entirely rather than recording it without parameters.
        // Otherwise a new mutable copy is handed to the recorder, so the caller's map is not the
        // one passed on.
        params ?: return
        wwkk.dp().recordByType(type, event, params.toMutableMap())
    }

    override fun getTrustMeta(): TrustMeta {
        return TrustUtils.getMetaFromAccount()
    }
}
