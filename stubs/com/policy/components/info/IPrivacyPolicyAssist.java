// Stand-in for the maker's privacy-policy library (com.policy.components.info.IPrivacyPolicyAssist): only the members this project implements.
package com.policy.components.info;

import java.util.Map;

/** What the host gives the privacy-policy helper. */
public interface IPrivacyPolicyAssist {
    void selectCountryRegion(String country, String region);

    void allowPersonalizedMaterial(boolean allow);

    void allowPersonalizedDPCollect(boolean collect);

    void recordDP(String type, String name, String value);

    void recordDP(String type, String name, Map<String, Object> value);

    String getAppName();

    String getFeedBackEmailAddress();

    IRegionURL getPrivacyPolicyURL();

    IRegionURL getUserAgreementURL();
}
