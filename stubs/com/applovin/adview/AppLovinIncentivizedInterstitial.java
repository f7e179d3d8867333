// Stand-in for the AppLovin SDK (com.applovin.adview): no network; only the members this project calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;

/**
 * show() reports adDisplayed; on the next main-loop turn it reports userRewardVerified (with an
 * empty response map) and adHidden.
 */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private volatile AppLovinAd preloadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloadedAd != null;
    }

    /** The third argument is the video playback listener; the project passes null and it is not used. */
    public void show(Context context, AppLovinAdRewardListener rewardListener, Object videoPlaybackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = preloadedAd;
        if (ad == null) {
            return;
        }
        preloadedAd = null;
        post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            post(() -> {
                // Unlike AppLovin, which checks the reward with its server and may instead report
                // over-quota, rejection or failed validation, this stub always reports
                // userRewardVerified. It also never calls the click listener.
                if (rewardListener != null) {
                    rewardListener.userRewardVerified(ad, new HashMap<>());
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            });
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
