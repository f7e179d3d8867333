// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): only the members this project calls.
package com.appsflyer;

import android.content.Context;
import java.util.Map;

/**
 * Attribution and event reporting go to AppsFlyer's servers; the stand-in sends and records nothing,
 * so the conversion listener is never called.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {}

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void startTracking(Context context) {}

    /** AppsFlyer's id of this install; without AppsFlyer there is none (null). */
    public String getAppsFlyerUID(Context context) {
        return null;
    }

    public void updateServerUninstallToken(Context context, String token) {}

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {}
}
