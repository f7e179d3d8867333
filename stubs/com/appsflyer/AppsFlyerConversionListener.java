// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerConversionListener): only the members this project implements.
package com.appsflyer;

import java.util.Map;

/** Attribution callbacks; the stand-in SDK reaches no server and calls none of them. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
