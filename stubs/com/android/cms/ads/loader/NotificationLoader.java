// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.cms.ads.exception.AdError;

/** No notification is posted: show() only reports onNotificationExposure(). */
public class NotificationLoader {
    public interface NotificationListener {
        void onLoadSuccess();

        void onLoadError(AdError error);

        void onNotificationClicked();

        void onNotificationExposure();
    }

    private String adUnit;
    private String extra;
    private volatile NotificationListener listener;
    private volatile boolean loaded;

    NotificationLoader() {}

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNotificationListener(NotificationListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String unit = adUnit;
        post(() -> {
            AdError error = check(unit);
            loaded = error == null;
            NotificationListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onLoadError(error);
            } else {
                l.onLoadSuccess();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            NotificationListener l = listener;
            if (l != null) {
                l.onNotificationExposure();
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
