// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.reward): no network; only the members this project calls.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
