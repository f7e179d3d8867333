// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Interstitial: show() reports onAdOpened(), then onAdClosed() on the next main-loop turn. */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads nothing; a non-empty id alone counts as loaded.
     */
    public void loadAd(AdRequest request) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        post(() -> {
            loaded = valid;
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Displays nothing: it only reports opened, then closed on the following main-loop turn, where
     * the real SDK shows a full-screen ad.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
            }
            post(() -> {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdClosed();
                }
            });
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
