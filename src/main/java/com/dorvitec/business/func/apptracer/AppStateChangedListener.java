/*
 * Foreground and background callbacks that carry the page name and a WeakReference, so a listener
 * doesn't keep the Activity alive.
 */
package com.dorvitec.business.func.apptracer;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface AppStateChangedListener {

    void onAppEnterForeground(String pageName, WeakReference<Activity> page);

    void onAppEnterBackground(String pageName, WeakReference<Activity> page);
}
