// Stand-in for the IronSource SDK (com.ironsource.mediationsdk): no network; only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads answer on the main thread: a non-empty instance/placement id is ready, an empty or
 * null one fails. Showing reports opened, then on the next main-loop turn (rewarded: the
 * reward and) closed.
 */
public final class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO,
        BANNER
    }

    private static final int ERROR_NO_FILL = 1;
    private static final int ERROR_NOT_READY = 2;

    private static volatile String userId;
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();

    private IronSource() {}

    /** No advertising id is read: returns "". */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    /**
     * Empty body here: the app key and ad units are ignored and nothing is set up, unlike
     * IronSource's init, which starts the SDK; loads below do not depend on it.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {}

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {}

    // Demand-only interstitial

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        final boolean valid = !TextUtils.isEmpty(instanceId);
        post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (valid) {
                readyInterstitials.add(instanceId);
                if (l != null) {
                    l.onInterstitialAdReady(instanceId);
                }
            } else if (l != null) {
                l.onInterstitialAdLoadFailed(instanceId, noFill());
            }
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        final boolean ready = instanceId != null && readyInterstitials.remove(instanceId);
        post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onInterstitialAdShowFailed(instanceId, notReady());
                return;
            }
            l.onInterstitialAdOpened(instanceId);
            post(() -> {
                ISDemandOnlyInterstitialListener c = interstitialListener;
                if (c != null) {
                    c.onInterstitialAdClosed(instanceId);
                }
            });
        });
    }

    // Demand-only rewarded video

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return instanceId != null && readyRewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        final boolean valid = !TextUtils.isEmpty(instanceId);
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
            if (valid) {
                readyRewardedVideos.add(instanceId);
                if (l != null) {
                    l.onRewardedVideoAdLoadSuccess(instanceId);
                }
            } else if (l != null) {
                l.onRewardedVideoAdLoadFailed(instanceId, noFill());
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        final boolean ready = instanceId != null && readyRewardedVideos.remove(instanceId);
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onRewardedVideoAdShowFailed(instanceId, notReady());
                return;
            }
            l.onRewardedVideoAdOpened(instanceId);
            post(() -> {
                ISDemandOnlyRewardedVideoListener c = rewardedVideoListener;
                if (c != null) {
                    c.onRewardedVideoAdRewarded(instanceId);
                    c.onRewardedVideoAdClosed(instanceId);
                }
            });
        });
    }

    // Banner

    public static boolean isBannerPlacementCapped(String placementName) {
        // Always false in this stub, so no placement is ever reported capped, whereas IronSource
        // answers from the placement's capping settings.
        return false;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        final boolean valid = !TextUtils.isEmpty(placementName);
        post(() -> {
            if (banner.getBannerListener() == null) {
                return;
            }
            if (valid) {
                banner.getBannerListener().onBannerAdLoaded();
            } else {
                banner.getBannerListener().onBannerAdLoadFailed(noFill());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.setBannerListener(null);
        banner.setOnClickListener(null);
        banner.removeAllViews();
    }

    private static IronSourceError noFill() {
        return new IronSourceError(ERROR_NO_FILL, "No fill: empty or null instance/placement id");
    }

    private static IronSourceError notReady() {
        return new IronSourceError(ERROR_NOT_READY, "No ad ready to show");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
