// Stand-in for the MoPub SDK (com.mopub.common.logging): no network; only the members this project calls.
package com.mopub.common.logging;

public final class MoPubLog {
    private MoPubLog() {}

    public enum LogLevel {
        NONE
    }
}
