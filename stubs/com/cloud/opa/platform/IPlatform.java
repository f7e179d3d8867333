// Stand-in for the maker's push platform (com.cloud.opa.platform.IPlatform): only the members this project implements.
package com.cloud.opa.platform;

import com.nip.p.TrustMeta;
import java.util.Map;

/** What the host tells the push platform about the app, the user and the servers. */
public interface IPlatform {
    String getToken();

    String getUserId();

    String getAppName();

    String getAppVersion();

    String getRegion();

    String getServerAddress();

    String getCompassValue(String experiment, String staticVal);

    String getExperimentMark();

    String getChannelCode();

    String getRecommendChannel();

    boolean isVip();

    String getAdsVersion();

    void record(String type, String event, Map<String, Object> params);

    TrustMeta getTrustMeta();
}
