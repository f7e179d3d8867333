// Stand-in for the maker's CMS ad SDK (com.android.cms.ads): no network; only the members this project calls.
package com.android.cms.ads;

import android.content.Context;

/** Holds the context and options given at init; the loaders need the context to build views. */
public final class MobAds {
    public interface Options {
        String getCdnBaseUrl();

        String getApiBaseUrl();
    }

    private static volatile Context context;
    private static volatile Options options;

    private MobAds() {}

    public static void init(Context appContext, Options adsOptions) {
        context = appContext == null ? null : appContext.getApplicationContext();
        options = adsOptions;
    }

    /** The context given to init(), or null before it. */
    public static Context getContext() {
        return context;
    }
}
