// Stand-in for the maker's privacy-policy library (com.policy.components.info.util.DevMode): only the members this project calls.
package com.policy.components.info.util;

/** Debug switch of the library. */
public final class DevMode {
    public static boolean sEnable;

    private DevMode() {}
}
