// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.formats): no network; only the members this project calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps the caller's native layout. setNativeAd reports the impression on the next main-loop
 * turn and binds a click listener to each asset view set on it.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View iconView;
    private View callToActionView;
    private View bodyView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        View.OnClickListener click = ad == null ? null : v -> ad.reportClick();
        for (View v : new View[] {mediaView, headlineView, iconView, callToActionView, bodyView}) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        if (ad != null) {
            new Handler(Looper.getMainLooper()).post(ad::reportImpression);
        }
    }
}
