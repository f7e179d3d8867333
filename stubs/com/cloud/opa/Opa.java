// Stand-in for the maker's push platform (com.cloud.opa.Opa): only the members this project calls.
package com.cloud.opa;

import com.cloud.opa.platform.IPlatform;
import com.cloud.opa.platform.IPreference;

/**
 * The real platform pulls pushes from the maker's server. The stand-in keeps what it is given and
 * starts nothing: no server can be reached, so no push arrives.
 */
public final class Opa {
    private static final Opa INSTANCE = new Opa();

    private volatile IPlatform platform;
    private volatile IPreference preference;

    private Opa() {}

    public static Opa getInstance() {
        return INSTANCE;
    }

    public void initPlatform(IPlatform platform) {
        this.platform = platform;
    }

    public void initPreference(IPreference preference) {
        this.preference = preference;
    }

    public static void start() {}
}
