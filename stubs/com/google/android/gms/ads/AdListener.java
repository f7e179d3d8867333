// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

/** Receives ad events; every method is a no-op so subclasses may call super. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}

    public void onAdImpression() {}
}
