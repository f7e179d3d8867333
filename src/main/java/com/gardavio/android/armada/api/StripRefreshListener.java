/*
 * Reports a strip refresh: loaded, or failed with an error string.
 */
package com.gardavio.android.armada.api;

public interface StripRefreshListener {
    void onStripLoaded();

    void onStripFailed(String error);
}
