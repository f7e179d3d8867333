// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad with no texts or images. prepare(view) reports the impression on the next
 * main-loop turn and binds a click listener to the view.
 */
public class StaticNativeAd extends BaseNativeAd {
    private View preparedView;

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getText() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    public void prepare(View view) {
        clear();
        preparedView = view;
        view.setOnClickListener(v -> {
            NativeAd o = owner;
            if (o != null) {
                o.reportClick(v);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd o = owner;
            if (o != null) {
                o.reportImpression(view);
            }
        });
    }

    public void destroy() {
        clear();
        owner = null;
    }

    private void clear() {
        if (preparedView != null) {
            preparedView.setOnClickListener(null);
            preparedView = null;
        }
    }
}
