package com.dorvitec.business.base

import com.policy.components.info.IRegionURL
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.dpro.IWKBasePolling
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region

class DefaultBconfig : IBConfig {
    override fun getBackupFunctionConfigs(): HashMap<Int, String>? {
        return null
    }

    override fun getBackupMaterialConfigs(): HashMap<Int, String>? {
        return null
    }

    override fun getServerAddress(region: Region): IServerAddress {
        return object : IServerAddress {}
    }

    override fun getAppName(): String? {
        return null
    }

    override fun getFeedBackEmailAddress(): String? {
        return null
    }

    override fun getPrivacyPolicyURL(): IRegionURL? {
        return null
    }

    override fun getUserAgreementURL(): IRegionURL? {
        return null
    }

    override fun getWkBasePolling(): IWKBasePolling? {
        return null
    }

    override fun isVip(): Boolean {
        return false
    }

    override fun allowPersonalizedUsageCollect(allow: Boolean) {
    }

    override fun getLoginToken(): String? {
        return null
    }

    override fun getValidPublicKey(): ArrayList<String>? {
        return null
    }

    override fun targetAppBuildTime(): String {
        return ""
    }
}
