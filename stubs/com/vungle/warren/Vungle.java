// Stand-in for the Vungle SDK (com.vungle.warren): no network; only the members this project calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.vungle.warren.error.VungleException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * init() with a non-empty app id succeeds. loadAd() with a non-empty placement makes it
 * playable. playAd() reports onAdStart, then onAdEnd(completed=true, ctaClicked=false) on the
 * next main-loop turn.
 */
public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_INVALID_REQUEST = 2;
    private static final int ERROR_NOT_PLAYABLE = 3;

    private static volatile boolean initialized;
    private static volatile Consent consent;
    private static volatile String consentMessageVersion;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private Vungle() {}

    public static void init(String appId, Context context, InitCallback callback) {
        final boolean valid = !TextUtils.isEmpty(appId);
        post(() -> {
            if (valid) {
                initialized = true;
            }
            if (callback == null) {
                return;
            }
            if (valid) {
                callback.onSuccess();
            } else {
                callback.onError(new VungleException(ERROR_INVALID_REQUEST, "Invalid request: empty app id"));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        final boolean ready = initialized;
        final boolean valid = !TextUtils.isEmpty(placementId);
        post(() -> {
            if (ready && valid) {
                loaded.add(placementId);
            }
            if (callback == null) {
                return;
            }
            if (!ready) {
                callback.onError(placementId, new VungleException(ERROR_NOT_INITIALIZED, "Vungle is not initialized"));
            } else if (!valid) {
                callback.onError(placementId, new VungleException(ERROR_INVALID_REQUEST, "Invalid request: empty placement id"));
            } else {
                callback.onAdLoad(placementId);
            }
        });
    }

    /**
     * The config is ignored, so setMuted has no effect here, whereas the SDK applies AdConfig
     * settings to the ad it plays.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        final boolean playable = placementId != null && loaded.remove(placementId);
        post(() -> {
            if (callback == null) {
                return;
            }
            if (!playable) {
                callback.onError(placementId, new VungleException(ERROR_NOT_PLAYABLE, "No ad loaded for this placement"));
                return;
            }
            callback.onAdStart(placementId);
            post(() -> callback.onAdEnd(placementId, true, false));
        });
    }

    public static Consent getConsentStatus() {
        return consent;
    }

    /**
     * The status is kept only in memory and sent nowhere, so each new process starts with null
     * again; the SDK stores the consent status across launches.
     */
    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
