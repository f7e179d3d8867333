// Stand-in for the maker's auto-tracking library (com.biggroup.tracker.tracer.analyze.TracerManager): only the members this project calls.
package com.biggroup.tracker.tracer.analyze;

import android.app.Activity;
import java.lang.ref.WeakReference;

/** Told when the app comes to the front or goes to the background; the stand-in records nothing. */
public class TracerManager {
    public void onAppFront(WeakReference<Activity> activity) {}

    public void onAppBackground(WeakReference<Activity> activity) {}
}
