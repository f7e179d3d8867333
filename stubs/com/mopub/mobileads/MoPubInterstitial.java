// Stand-in for the MoPub SDK (com.mopub.mobileads): no network; only the members this project calls.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** show() reports onInterstitialShown, then onInterstitialDismissed on the next main-loop turn. */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /**
     * Kept but never read here, since show() only posts callbacks, unlike MoPub, whose
     * interstitial opens a full-screen ad.
     */
    private final Context context;
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private volatile boolean ready;

    public MoPubInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void load() {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        post(() -> {
            ready = valid;
            InterstitialAdListener l = interstitialAdListener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onInterstitialLoaded(this);
            } else {
                l.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        post(() -> {
            InterstitialAdListener l = interstitialAdListener;
            if (l != null) {
                l.onInterstitialShown(this);
            }
            post(() -> {
                InterstitialAdListener d = interstitialAdListener;
                if (d != null) {
                    d.onInterstitialDismissed(this);
                }
            });
        });
        return true;
    }

    /**
     * Only drops readiness and the listener, so callbacks already posted by show() then find no
     * listener and are skipped.
     */
    public void destroy() {
        ready = false;
        interstitialAdListener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
