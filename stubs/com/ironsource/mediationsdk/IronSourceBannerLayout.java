// Stand-in for the IronSource SDK (com.ironsource.mediationsdk): no network; only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

/** Banner: a plain FrameLayout. A click on it reports onBannerAdClicked(). */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(v -> {
            BannerListener l = bannerListener;
            if (l != null) {
                l.onBannerAdClicked();
            }
        });
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }
}
