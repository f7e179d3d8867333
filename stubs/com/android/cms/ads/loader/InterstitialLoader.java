// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.cms.ads.exception.AdError;
import java.util.HashMap;
import java.util.Map;

/** show() reports onInterstitialClosed() on the next main-loop turn. */
public class InterstitialLoader {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(Map<String, String> extra);

        void onInterstitialLoadError(AdError error);

        void onInterstitialClicked();

        void onInterstitialClosed();
    }

    private String adUnit;
    private String extra;
    private volatile InterstitialAdListener listener;
    private volatile boolean loaded;

    InterstitialLoader() {}

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setInterstitialListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String unit = adUnit;
        post(() -> {
            AdError error = check(unit);
            loaded = error == null;
            InterstitialAdListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onInterstitialLoadError(error);
            } else {
                l.onInterstitialLoaded(new HashMap<>());
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            InterstitialAdListener l = listener;
            if (l != null) {
                l.onInterstitialClosed();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The stand-in never delivers HTML ads. */
    public boolean isHTML() {
        return false;
    }

    public Material getMaterial() {
        return null;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    private static AdError check(String adUnit) {
        return TextUtils.isEmpty(adUnit) ? new AdError(1, "Invalid request: empty ad unit") : null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
