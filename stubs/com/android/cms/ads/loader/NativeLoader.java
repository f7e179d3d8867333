// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;
import java.util.HashMap;
import java.util.Map;

/** A load delivers one NativeAd with no images or texts. */
public class NativeLoader {
    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAd ad, Map<String, String> extra);

        void onNativeAdError(AdError error);
    }

    private String adUnit;
    private String extra;
    private volatile NativeAdListener listener;

    NativeLoader() {}

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String unit = adUnit;
        post(() -> {
            AdError error = check(unit);
            NativeAdListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onNativeAdError(error);
            } else {
                l.onNativeAdLoaded(new NativeAd(), new HashMap<>());
            }
        });
    }

    private static AdError check(String adUnit) {
        return TextUtils.isEmpty(adUnit) ? new AdError(1, "Invalid request: empty ad unit") : null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
