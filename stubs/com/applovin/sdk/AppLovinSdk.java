// Stand-in for the AppLovin SDK (com.applovin.sdk): no network; only the members this project calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * One instance per process. The ad service answers on the main thread: a non-empty zone id
 * gives an ad, an empty or null one fails with NO_FILL (204).
 */
public final class AppLovinSdk {
    /** Error code given to a load with an empty or null zone id. */
    private static final int NO_FILL = 204;

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = AppLovinSdk::loadZone;
    private volatile boolean initialized;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Marks the SDK initialised; nothing is fetched. */
    public void initializeSdk() {
        initialized = true;
    }

    private static void loadZone(String zoneId, AppLovinAdLoadListener listener) {
        final boolean valid = !TextUtils.isEmpty(zoneId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.adReceived(new ZoneAd(zoneId));
            } else {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }

    private static final class ZoneAd implements AppLovinAd {
        private final String zoneId;

        ZoneAd(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
