// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/** Banner: a plain FrameLayout. A click on it reports onAdOpened(). */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fetches nothing: it only checks the id and reports loaded on the next main-loop turn, where
     * the real SDK fetches and displays a banner.
     */
    public void loadAd(AdRequest request) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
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

    public void pause() {}

    public void resume() {}

    public void destroy() {
        adListener = null;
        setOnClickListener(null);
    }
}
