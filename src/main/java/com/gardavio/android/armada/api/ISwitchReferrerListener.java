/*
 * Gets the updated referrer with its data string.
 */
package com.gardavio.android.armada.api;

public interface ISwitchReferrerListener {
    void onReferrerUpdated(String referrer, String data);
}
