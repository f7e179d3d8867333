// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native ad with no images or texts (the body text is "" because a caller needs a non-null
 * value). registerViewForInteraction reports onLoggingImpression on the next main-loop turn
 * and binds a click listener to the given views; a click reports onAdClicked.
 */
public class NativeAd extends NativeAdBase implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private volatile boolean loaded;
    private final List<View> boundViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** A NativeAdsManager hands out ads that are already loaded. */
    NativeAd(Context context, String placementId, boolean loaded) {
        this(context, placementId);
        this.loaded = loaded;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean valid = !TextUtils.isEmpty(placementId);
        post(() -> {
            loaded = valid;
            NativeAdListener l = listener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onAdLoaded(this);
            } else {
                l.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        unregisterView();
        loaded = false;
        listener = null;
    }

    public NativeAdBase.Image getAdIcon() {
        return null;
    }

    public NativeAdBase.Image getAdCoverImage() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        registerViewForInteraction(view, mediaView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            if (v != null) {
                v.setOnClickListener(clicked -> {
                    NativeAdListener l = listener;
                    if (l != null) {
                        l.onAdClicked(this);
                    }
                });
                boundViews.add(v);
            }
        }
        post(() -> {
            NativeAdListener l = listener;
            if (l != null) {
                l.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        for (View v : boundViews) {
            v.setOnClickListener(null);
        }
        boundViews.clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
