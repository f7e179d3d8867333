// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.reward): no network; only the members this project calls.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Obtained from MobileAds.getRewardedVideoAdInstance(Context). */
public interface RewardedVideoAd {
    RewardedVideoAdListener getRewardedVideoAdListener();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
