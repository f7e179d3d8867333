// Stand-in for the maker's keep-alive library (com.spore.common.dpro.sun.DproApplication): only the members this project calls.
package com.spore.common.dpro.sun;

import android.app.Application;

/**
 * The real base application runs the keep-alive processes named by {@link #getDproConfigurations()}.
 * The stand-in starts no extra processes: it is a plain {@link Application} that asks for nothing
 * but the configurations, which it does not use.
 */
public abstract class DproApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public abstract DproConfigurations getDproConfigurations();
}
