// Stand-in for the AppLovin SDK (com.applovin.adview): no network; only the members this project calls.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** showAndRender reports adDisplayed, then adHidden on the next main-loop turn. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog() {}

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        // This stub stores the click listener but never calls it, unlike AppLovin, which reports
        // adClicked when the ad is tapped.
        this.clickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        post(() -> {
            AppLovinAdDisplayListener l = displayListener;
            if (l != null) {
                l.adDisplayed(ad);
            }
            post(() -> {
                AppLovinAdDisplayListener h = displayListener;
                if (h != null) {
                    h.adHidden(ad);
                }
            });
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
