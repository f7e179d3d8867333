// Stand-in for the AppLovin SDK (com.applovin.sdk): no network; only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener);
}
