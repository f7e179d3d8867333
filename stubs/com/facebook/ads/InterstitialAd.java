// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * show() reports onInterstitialDisplayed and onLoggingImpression, then onInterstitialDismissed
 * on the next main-loop turn.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Any non-empty placement id loads here with no request; the real SDK fetches ads from
        // Facebook's servers.
        final boolean valid = !TextUtils.isEmpty(placementId);
        post(() -> {
            loaded = valid;
            InterstitialAdListener l = listener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onAdLoaded(this);
            } else {
                l.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // No screen opens here; the real SDK reports dismissal when the user closes the ad.
        post(() -> {
            InterstitialAdListener l = listener;
            if (l != null) {
                l.onInterstitialDisplayed(this);
                l.onLoggingImpression(this);
            }
            post(() -> {
                InterstitialAdListener d = listener;
                if (d != null) {
                    d.onInterstitialDismissed(this);
                }
            });
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
