// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads.formats): no network; only the members this project calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
