/*
 * Gets the new on or off state for the space it was registered on.
 */
package com.gardavio.android.armada.api;

public interface ISwitchListener {
    void onSwitchChanged(boolean on);
}
