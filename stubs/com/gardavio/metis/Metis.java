// Stand-in for the maker's Metis statistics library (com.gardavio.metis): no network; only the members this project calls.
package com.gardavio.metis;

import android.app.Application;

/** Keeps what init() is given. */
public final class Metis {
    private static final Metis INSTANCE = new Metis();

    private Application application;
    private Object config;
    private AbsMetisAssist assist;

    private Metis() {}

    public static Metis getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Object config, AbsMetisAssist assist) {
        this.application = application;
        this.config = config;
        this.assist = assist;
    }
}
