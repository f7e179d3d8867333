// Stand-in for the maker's resource library (com.gardavio.android.resource.ui.core): no network; only the members this project calls.
package com.gardavio.android.resource.ui.core;

/**
 * The real helper encodes (set) and decodes (get) text exchanged with the maker's servers; its
 * scheme is unknown, so the stand-in passes text through unchanged.
 */
public final class CoreHelper {
    private CoreHelper() {}

    public static String set(String plain) {
        return plain;
    }

    public static String get(String encoded) {
        return encoded;
    }
}
