// Stand-in for the maker's privacy-policy library (com.policy.components.info.PrivacyPolicyHelper): only the members this project calls.
package com.policy.components.info;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the user's consent choices in the app's own preferences: whether the policy was accepted
 * (not until {@link #acceptPrivacyPolicy()} is called), data-point collection and personalised
 * materials (on until switched off). A switch is passed on to the host's assist. Its own events go to
 * the assist's recordDP. The real library's policy pages are not rebuilt: the page addresses are the
 * host's {@link IRegionURL}, of which nothing can be read, so the start*Activity calls open nothing.
 */
public final class PrivacyPolicyHelper {
    private static final String PREFS = "privacy_policy_stand_in";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_DP_COLLECT = "dp_collect_enabled";
    private static final String KEY_SUBSCRIBE_AD = "subscribe_advertisement_enabled";

    private static volatile PrivacyPolicyHelper sInstance;
    private static volatile IPrivacyPolicyAssist sAssist;

    private final SharedPreferences prefs;

    private PrivacyPolicyHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PrivacyPolicyHelper getInst(Context context) {
        if (sInstance == null) {
            synchronized (PrivacyPolicyHelper.class) {
                if (sInstance == null) {
                    sInstance = new PrivacyPolicyHelper(context);
                }
            }
        }
        return sInstance;
    }

    public static void initialize(Context context, IPrivacyPolicyAssist assist) {
        sAssist = assist;
        getInst(context);
    }

    public boolean isAccepted() {
        return prefs.getBoolean(KEY_ACCEPTED, false);
    }

    public boolean needShow() {
        return !isAccepted();
    }

    public void acceptPrivacyPolicy() {
        prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
    }

    public boolean isDPCollectEnabled() {
        return prefs.getBoolean(KEY_DP_COLLECT, true);
    }

    public void setDPCollectEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_DP_COLLECT, enabled).apply();
        IPrivacyPolicyAssist assist = sAssist;
        if (assist != null) {
            assist.allowPersonalizedDPCollect(enabled);
        }
    }

    public boolean isSubscribeAdvertisementEnabled() {
        return prefs.getBoolean(KEY_SUBSCRIBE_AD, true);
    }

    public void setSubscribeAdvertisementEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SUBSCRIBE_AD, enabled).apply();
        IPrivacyPolicyAssist assist = sAssist;
        if (assist != null) {
            assist.allowPersonalizedMaterial(enabled);
        }
    }

    public void startUserAgreementActivity() {}

    public void startPrivacyPolicyActivity() {}

    public void recordDP(String type, String name, String value) {
        IPrivacyPolicyAssist assist = sAssist;
        if (assist != null) {
            assist.recordDP(type, name, value);
        }
    }

    /** Takes a map of any value type (callers pass string maps); the assist gets a copy. */
    public void recordDP(String type, String name, Map<String, ?> value) {
        IPrivacyPolicyAssist assist = sAssist;
        if (assist != null) {
            assist.recordDP(type, name, value == null ? null : new HashMap<String, Object>(value));
        }
    }
}
