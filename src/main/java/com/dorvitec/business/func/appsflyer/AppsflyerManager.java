/*
 * AppsFlyer contract: lifecycle, getAfUrl/setAfUrl and conversion-data accessors, the AppsFlyer
 * id, and the same activation and loyal-user event methods that AppsflyerRecorder has.
 */
package com.dorvitec.business.func.appsflyer;

import java.util.Map;

public interface AppsflyerManager {

    void init();

    void destroy();

    String getAfUrl();

    void setAfUrl(String url);

    Map<String, Object> getAfConversionData();

    void setAfConversionData(Map<String, Object> data);

    void doTest();

    void activate();

    void loyalUserRecord();

    void loyalUserRecordReal();

    void loyalUserRecordRealIn30Days();

    String getAppsflyerId();
}
