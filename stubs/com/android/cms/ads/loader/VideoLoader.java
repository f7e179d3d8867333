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

/** A load delivers a plain AdView (no video is played); a click on it reports onVideoClicked(). */
public class VideoLoader {
    public interface VideoAdListener {
        void onVideoAdLoaded(AdView<?> view, Map<String, String> extra);

        void onVideoAdError(AdError error);

        void onVideoClicked();
    }

    private String adUnit;
    private String extra;
    private volatile VideoAdListener listener;
    private AdView<?> adView;

    VideoLoader() {}

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String unit = adUnit;
        post(() -> {
            AdError error = check(unit);
            VideoAdListener l = listener;
            if (error != null) {
                if (l != null) {
                    l.onVideoAdError(error);
                }
                return;
            }
            AdView<Object> view = new AdView<>(MobAds.getContext());
            view.setOnClickListener(v -> {
                VideoAdListener c = listener;
                if (c != null) {
                    c.onVideoClicked();
                }
            });
            adView = view;
            if (l != null) {
                l.onVideoAdLoaded(view, new HashMap<>());
            }
        });
    }

    public void destroy() {
        listener = null;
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
