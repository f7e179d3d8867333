/*
 * Set on an IMaterial to hear that it was clicked.
 */
package com.gardavio.android.armada.api;

public interface OnMaterialClickListener {
    void onMaterialClick();
}
