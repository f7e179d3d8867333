// Stand-in for the MoPub SDK (com.mopub.common): no network; only the members this project calls.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** initializeSdk marks the SDK initialised and reports it on the main thread. */
public final class MoPub {
    private static volatile boolean initialized;

    private MoPub() {}

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
            SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }
}
