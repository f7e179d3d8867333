// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;

/** Loads the requested number of native ads; nextNativeAd() hands them out in turn. */
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        final boolean valid = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            ads.clear();
            next = 0;
            if (valid) {
                // Every requested ad is filled here, count copies of an already-loaded empty ad;
                // the real SDK fetches from the network and may return fewer than requested.
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeAd(context, placementId, true));
                }
            }
            Listener l = listener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onAdsLoaded();
            } else {
                l.onAdError(AdError.NO_FILL);
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (next >= ads.size()) {
            return null;
        }
        return ads.get(next++);
    }
}
