/*
 * Read by the business layer. It covers backup configs keyed by int, a server address per Region,
 * region-aware policy and agreement URLs, the polling hook, VIP and login state, and a build-time
 * string.
 */
package com.dorvitec.business.config;

import com.dorvitec.business.dpro.IWKBasePolling;
import com.dorvitec.business.locating.IServerAddress;
import com.dorvitec.business.locating.Region;
import com.policy.components.info.IRegionURL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 宿主提供的配置
 */
public interface IBConfig {

    HashMap<Integer, String> getBackupFunctionConfigs();

    HashMap<Integer, String> getBackupMaterialConfigs();

    IServerAddress getServerAddress(Region region);

    String getAppName();

    String getFeedBackEmailAddress();

    IRegionURL getPrivacyPolicyURL();

    IRegionURL getUserAgreementURL();

    IWKBasePolling getWkBasePolling();

    boolean isVip();

    /**
     * This is the only setter here: the host receives the personalized-collection choice instead
     * of supplying a value.
     */
    void allowPersonalizedUsageCollect(boolean allow);

    String getLoginToken();

    /**
     * 合法签名公钥，为 null 时不校验
     */
    ArrayList<String> getValidPublicKey();

    String targetAppBuildTime();
}
