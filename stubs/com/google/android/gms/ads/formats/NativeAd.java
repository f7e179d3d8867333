// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.formats): no network; only the members this project calls.
package com.google.android.gms.ads.formats;

import android.net.Uri;

/** Holder of the native image type. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
