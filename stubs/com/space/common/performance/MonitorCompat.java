// Stand-in for the maker's performance monitor (com.space.common.performance.MonitorCompat): only the members this project calls.
package com.space.common.performance;

import android.app.Activity;

/** Lifecycle hooks of the lag monitor; the stand-in measures nothing. */
public final class MonitorCompat {
    private static final MonitorCompat INSTANCE = new MonitorCompat();

    private MonitorCompat() {}

    public static MonitorCompat get() {
        return INSTANCE;
    }

    public void monitorAppLagOnResume() {}

    public void monitorAppLagOnPause() {}

    public void onActivityCreated(Activity activity) {}

    public void enterForeground() {}

    public void enterBackground() {}
}
