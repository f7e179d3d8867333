// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;

/** makeRequest delivers one NativeAd wrapping a StaticNativeAd. */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer<?>> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        renderers.add(renderer);
    }

    /**
     * The parameters are ignored here, while MoPub uses them to choose which assets to request.
     */
    public void makeRequest(RequestParameters parameters) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubNativeNetworkListener l = listener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onNativeLoad(new NativeAd(context, adUnitId, new StaticNativeAd()));
            } else {
                l.onNativeFail(NativeErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
        renderers.clear();
    }
}
