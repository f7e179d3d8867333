// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

public final class AdLoaderFactory {
    private AdLoaderFactory() {}

    public static BannerLoader createBannerLoader() {
        return new BannerLoader();
    }

    public static VideoLoader createVideoLoader() {
        return new VideoLoader();
    }

    public static InterstitialLoader createInterstitialLoader() {
        return new InterstitialLoader();
    }

    public static NativeLoader createNativeLoader() {
        return new NativeLoader();
    }

    public static NotificationLoader createNotificationLoader() {
        return new NotificationLoader();
    }
}
