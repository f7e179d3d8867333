// Stand-in for the Unity Ads SDK (com.unity3d.ads): no network; only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * initialize() takes effect at once. Once initialised, any non-empty placement is ready;
 * asking isReady() about an empty or null placement reports onUnityAdsError(INVALID_ARGUMENT).
 * show() reports onUnityAdsStart, then onUnityAdsFinish(COMPLETED) on the next main-loop turn.
 */
public final class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    private static volatile boolean initialized;
    private static volatile IUnityAdsListener listener;

    private UnityAds() {}

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener,
            boolean testMode) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        if (!initialized) {
            return false;
        }
        if (TextUtils.isEmpty(placementId)) {
            post(() -> {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, placementId);
                }
            });
            return false;
        }
        return true;
    }

    public static void show(Activity activity, String placementId) {
        final boolean valid = initialized && !TextUtils.isEmpty(placementId);
        post(() -> {
            IUnityAdsListener l = listener;
            if (l == null) {
                return;
            }
            if (!valid) {
                l.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                        placementId);
                return;
            }
            l.onUnityAdsStart(placementId);
            post(() -> {
                IUnityAdsListener f = listener;
                if (f != null) {
                    f.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            });
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
