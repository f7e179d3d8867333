// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final Context context;
    private final String adUnitId;
    private BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    NativeAd(Context context, String adUnitId, BaseNativeAd baseNativeAd) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.owner = this;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Only unhooks here; the prepared view keeps its click listener, whose clicks and impressions
     * then reach no owner.
     */
    public void destroy() {
        eventListener = null;
        if (baseNativeAd != null) {
            baseNativeAd.owner = null;
        }
    }

    void reportImpression(View view) {
        MoPubNativeEventListener l = eventListener;
        if (l != null) {
            l.onImpression(view);
        }
    }

    void reportClick(View view) {
        MoPubNativeEventListener l = eventListener;
        if (l != null) {
            l.onClick(view);
        }
    }
}
