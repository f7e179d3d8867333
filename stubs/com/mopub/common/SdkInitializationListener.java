// Stand-in for the MoPub SDK (com.mopub.common): no network; only the members this project calls.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
