// Stand-in for the Unity Ads SDK (com.unity3d.services.banners): no network; only the members this project calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

/**
 * loadBanner delivers a plain FrameLayout. The banner reports onUnityBannerShow when it is
 * first attached to a window and onUnityBannerClick when clicked; destroy() reports
 * onUnityBannerUnloaded.
 */
public final class UnityBanners {
    private static volatile IUnityBannerListener listener;
    private static View currentBanner;
    private static String currentPlacement;

    private UnityBanners() {}

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    /**
     * Unlike the SDK, which requests a banner for the placement over the network and reports an
     * error when none can be had, this accepts any non-empty id and loads it on the next main-loop
     * turn.
     */
    public static void loadBanner(Activity activity, String placementId) {
        final boolean valid = !TextUtils.isEmpty(placementId);
        post(() -> {
            IUnityBannerListener l = listener;
            if (!valid) {
                if (l != null) {
                    l.onUnityBannerError("Invalid argument: empty or null placement id");
                }
                return;
            }
            FrameLayout banner = new FrameLayout(activity);
            banner.setOnClickListener(v -> {
                IUnityBannerListener c = listener;
                if (c != null) {
                    c.onUnityBannerClick(placementId);
                }
            });
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    IUnityBannerListener s = listener;
                    if (s != null) {
                        s.onUnityBannerShow(placementId);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {}
            });
            currentBanner = banner;
            currentPlacement = placementId;
            if (l != null) {
                l.onUnityBannerLoaded(placementId, banner);
            }
        });
    }

    public static void destroy() {
        View banner = currentBanner;
        String placementId = currentPlacement;
        currentBanner = null;
        currentPlacement = null;
        if (banner == null) {
            return;
        }
        banner.setOnClickListener(null);
        post(() -> {
            IUnityBannerListener l = listener;
            if (l != null) {
                l.onUnityBannerUnloaded(placementId);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
