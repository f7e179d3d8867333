/*
 * Outcome of a material request: finished or failed.
 */
package com.gardavio.android.armada.api;

public interface LoadMaterialCallBack {
    void onFinished();

    void onFailed();
}
