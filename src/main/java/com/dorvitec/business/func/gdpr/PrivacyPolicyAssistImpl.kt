/*
 * Adapts the policy library's IPrivacyPolicyAssist callbacks to app services. Personalization
 * switches go to Fluyt and wwkk.ibc(), and usage records go to wwkk.dp(). The app name, feedback
 * address and policy URLs are read from wwkk.ibc().
 */
package com.dorvitec.business.func.gdpr

import com.android.fluyt.sdk.Fluyt
import com.policy.components.info.IPrivacyPolicyAssist
import com.policy.components.info.IRegionURL
import com.dorvitec.business.wwkk

class PrivacyPolicyAssistImpl : IPrivacyPolicyAssist {
    /**
     * Country and region choices are dropped.
     */
    override fun selectCountryRegion(country: String, region: String) {
        // ignore
    }

    override fun allowPersonalizedMaterial(allow: Boolean) {
        Fluyt.allowPersonalizedMaterial(allow)
    }

    override fun allowPersonalizedDPCollect(collect: Boolean) {
        wwkk.ibc().allowPersonalizedUsageCollect(collect);
    }

    override fun recordDP(type: String, name: String, value: String) {
        wwkk.dp().recordByType(type, name, value);
    }

    /**
     * Copies the map into a mutable one before passing it to recordByType.
     */
    override fun recordDP(type: String, name: String, value: Map<String, Any>) {
        wwkk.dp().recordByType(type, name, value.toMutableMap());
    }

    /**
     * A null name becomes an empty string instead of failing.
     */
    override fun getAppName(): String {
        return wwkk.ibc().appName ?: "";
    }

    override fun getFeedBackEmailAddress(): String {
        return wwkk.ibc().feedBackEmailAddress ?: "";
    }

    /**
     * The non-null assertion throws if ibc() returns no URL.
     */
    override fun getPrivacyPolicyURL(): IRegionURL {
        return wwkk.ibc().privacyPolicyURL!!;
    }

    override fun getUserAgreementURL(): IRegionURL {
        return wwkk.ibc().userAgreementURL!!;
    }
}
