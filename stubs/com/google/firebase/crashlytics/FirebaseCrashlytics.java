// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): only the members this project calls.
package com.google.firebase.crashlytics;

/** Crash reports go to Firebase's servers; the stand-in sends and records nothing. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {}

    public void setCustomKey(String key, String value) {}
}
