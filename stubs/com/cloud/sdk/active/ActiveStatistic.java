// Stand-in for the maker's activity-report client (com.cloud.sdk.active.ActiveStatistic): only the members this project calls.
package com.cloud.sdk.active;

import android.os.Handler;
import android.os.Looper;

/**
 * Activity reports go to the maker's server, which cannot be reached: each report fails, and the
 * listener gets code -1 (neither "done" nor "token invalid") on the main thread.
 */
public final class ActiveStatistic {
    public static final int CODE_NO_SERVER = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ActiveStatistic() {}

    public static void report(ActiveInfoDelegate info, final IActiveResultListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onActiveResult(CODE_NO_SERVER, "server not available");
            }
        });
    }
}
