// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): only the members this project calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Events and user properties go to Firebase's servers; the stand-in sends and records nothing. */
public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalytics();
                }
            }
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {}

    public void setUserProperty(String name, String value) {}
}
