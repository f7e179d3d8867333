// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.formats): no network; only the members this project calls.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A loaded native ad. The stand-in carries no texts or images. */
public abstract class UnifiedNativeAd {
    private Runnable impressionHook;
    private Runnable clickHook;

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract String getBody();

    public void destroy() {
        impressionHook = null;
        clickHook = null;
    }

    /** Set by the loader: what to report when the ad is bound (impression) and clicked. */
    protected final void setInteractionHooks(Runnable onImpression, Runnable onClick) {
        this.impressionHook = onImpression;
        this.clickHook = onClick;
    }

    final void reportImpression() {
        Runnable r = impressionHook;
        if (r != null) {
            r.run();
        }
    }

    final void reportClick() {
        Runnable r = clickHook;
        if (r != null) {
            r.run();
        }
    }
}
