// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {}

    /** Each call gives a new rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Unlike the real SDK, which hands out one shared instance, each call builds a separate
        // ad, so a listener set on one is not seen through another.
        return new StandInRewardedVideoAd();
    }

    /**
     * show() reports opened and started; on the next main-loop turn it reports completed,
     * the reward (empty type, amount 0) and closed.
     */
    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private volatile boolean loaded;

        @Override
        public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean valid = !TextUtils.isEmpty(adUnitId);
            post(() -> {
                loaded = valid;
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (valid) {
                    l.onRewardedVideoAdLoaded();
                } else {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_INVALID_REQUEST);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            post(() -> {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                }
                post(() -> {
                    RewardedVideoAdListener c = listener;
                    if (c != null) {
                        c.onRewardedVideoCompleted();
                        // A caller that grants its reward from this item grants nothing, whereas
                        // the real SDK's item carries the type and amount set for the ad unit.
                        c.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return "";
                            }

                            @Override
                            public int getAmount() {
                                return 0;
                            }
                        });
                        c.onRewardedVideoAdClosed();
                    }
                });
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
