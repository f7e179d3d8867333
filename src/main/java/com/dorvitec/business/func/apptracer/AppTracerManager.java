/*
 * Tracer contract. It covers registration with the Application, start and end tracing for pages
 * and fragments with a PageType and optional extra info, fragment visibility, refreshable app and
 * page session ids, state-change listeners and a per-tag PageType registry.
 */
package com.dorvitec.business.func.apptracer;

import android.app.Application;

import androidx.fragment.app.Fragment;

import java.util.Map;

public interface AppTracerManager {

    /**
     * Returns a String, unlike the boolean isApplicationInBackground.
     */
    String isApplicationInForeground();

    String getTopActivity();

    boolean isApplicationInBackground();

    void register(Application application);

    void unregister(Application application);

    void init();

    void create();

    void destroy();

    void traceStart(String pageTagName);

    void traceStart(String pageTagName, PageType pageType);

    void traceEnd(String pageTagName, boolean tracePageIntent, PageType pageType);

    void traceEnd(String pageTagName, boolean tracePageIntent, PageType pageType, Map<String, Object> extraInfo);

    void traceFragmentStart(String fragmentSignId);

    void traceFragmentEnd(Fragment fragment, String fragmentSignId);

    void traceFragmentEnd(Fragment fragment, String fragmentSignId, Map<String, Object> extraInfo);

    void traceFragmentIsVisibleToUser(Fragment fragment, String fragmentSignId, boolean isVisibleToUser);

    String getPageSessionId();

    void refreshPageSessionId();

    String getAppSessionId();

    void refreshAppSessionId(String viewName);

    void traceEvent(String pageName, PageType pageType);

    void traceEvent(String pageName, PageType pageType, long duration);

    void doTest(String testJson);

    void addAppStateChangedListener(AppStateChangedListener listener);

    void removeAppStateChangedListener(AppStateChangedListener listener);

    /**
     * PageType.getPageType reads AppTracerImpl's registerPageTypeMap by tag and falls back to the
     * caller's default when the tag has no entry.
     */
    void registerPageType(String pageTagName, PageType pageType);

    void unregisterPageType(String pageTagName);
}
