// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.cms.ads.MobAds;
import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.view.ad.AdView;
import java.util.HashMap;
import java.util.Map;

/** A load delivers a plain AdView; a click on it reports onBannerClicked(). */
public class BannerLoader {
    public interface BannerAdListener {
        void onBannerLoaded(AdView<?> view, Map<String, String> extra);

        void onBannerLoadError(AdError error);

        void onBannerClicked();
    }

    private String adUnit;
    private String extra;
    private volatile BannerAdListener listener;
    private volatile boolean loaded;
    private AdView<?> adView;

    BannerLoader() {}

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String unit = adUnit;
        post(() -> {
            AdError error = check(unit);
            BannerAdListener l = listener;
            if (error != null) {
                if (l != null) {
                    l.onBannerLoadError(error);
                }
                return;
            }
            AdView<Object> view = new AdView<>(MobAds.getContext());
            view.setOnClickListener(v -> {
                BannerAdListener c = listener;
                if (c != null) {
                    c.onBannerClicked();
                }
            });
            adView = view;
            loaded = true;
            if (l != null) {
                l.onBannerLoaded(view, new HashMap<>());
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
        if (adView != null) {
            adView.setOnClickListener(null);
            adView = null;
        }
    }

    private static AdError check(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return new AdError(1, "Invalid request: empty ad unit");
        }
        if (MobAds.getContext() == null) {
            return new AdError(2, "MobAds is not initialized");
        }
        return null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
