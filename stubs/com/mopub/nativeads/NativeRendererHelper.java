// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

import android.widget.ImageView;

public final class NativeRendererHelper {
    private NativeRendererHelper() {}

    /** Does nothing: the icon image would have to be fetched from the network. */
    public static void addPrivacyInformationIcon(ImageView view, String iconImageUrl,
            String clickThroughUrl) {
    }
}
