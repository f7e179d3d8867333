/*
 * Load callback with an extra onMoreMaterial hook.
 */
package com.gardavio.android.armada.api;

public interface LoadMultiMaterialCallBack extends LoadMaterialCallBack {
    void onMoreMaterial();
}
