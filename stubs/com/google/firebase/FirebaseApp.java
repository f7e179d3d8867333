// Stand-in for Firebase core (com.google.firebase.FirebaseApp): only the members this project calls.
package com.google.firebase;

import android.content.Context;

/**
 * The default app. As with Firebase, {@link #getInstance()} throws IllegalStateException until
 * {@link #initializeApp(Context)} has run. The app has no Firebase configuration, so its options
 * name no project.
 */
public final class FirebaseApp {
    private static volatile FirebaseApp sDefault;

    private final FirebaseOptions options = new FirebaseOptions(null);

    private FirebaseApp() {}

    public static FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            synchronized (FirebaseApp.class) {
                if (sDefault == null) {
                    sDefault = new FirebaseApp();
                }
            }
        }
        return sDefault;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = sDefault;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return app;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
