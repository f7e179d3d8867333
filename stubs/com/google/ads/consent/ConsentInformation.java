// Stand-in for the Google consent SDK (com.google.ads.consent): no network; only the members this project calls.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No server is asked: an update with at least one publisher id reports ConsentStatus.UNKNOWN.
 */
public final class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {}

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        final boolean valid = publisherIds != null && publisherIds.length > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
            } else {
                listener.onFailedToUpdateConsentInfo("Invalid request: no publisher id");
            }
        });
    }
}
