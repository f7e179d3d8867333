// Stand-in for the maker's auto-tracking library (com.biggroup.tracker.tracer.Tracer): only the members this project calls.
package com.biggroup.tracker.tracer;

import android.app.Application;
import com.biggroup.tracker.tracer.analyze.TracerManager;

/**
 * The real tracer watches pages and gestures by itself. The stand-in tracks nothing: it remembers that
 * it was initialised and the settings it was given; it has seen no gesture (id 0) and no page (null).
 */
public final class Tracer {
    private static final Tracer INSTANCE = new Tracer();
    private static volatile boolean sInitialized;

    private final TracerManager traceManager = new TracerManager();
    private volatile long appBackgroudTimeLimitInMillis;
    private volatile boolean showDebugView;

    private Tracer() {}

    public static void init(Application application, boolean debug, ITraceConfig config) {
        sInitialized = true;
    }

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public TracerManager getTraceManager() {
        return traceManager;
    }

    public long getAppBackgroudTimeLimitInMillis() {
        return appBackgroudTimeLimitInMillis;
    }

    public void setAppBackgroudTimeLimitInMillis(long millis) {
        this.appBackgroudTimeLimitInMillis = millis;
    }

    public void setShowDebugView(boolean show) {
        this.showDebugView = show;
    }

    public long peekGesId() {
        return 0L;
    }

    public String peekPageId() {
        return null;
    }
}
