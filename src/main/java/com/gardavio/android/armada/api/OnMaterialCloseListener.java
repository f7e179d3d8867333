/*
 * Set on an IMaterial to hear that it was closed.
 */
package com.gardavio.android.armada.api;

public interface OnMaterialCloseListener {
    void onMaterialClose();
}
