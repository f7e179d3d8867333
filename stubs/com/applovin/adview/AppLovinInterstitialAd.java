// Stand-in for the AppLovin SDK (com.applovin.adview): no network; only the members this project calls.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
