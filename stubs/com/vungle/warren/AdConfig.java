// Stand-in for the Vungle SDK (com.vungle.warren): no network; only the members this project calls.
package com.vungle.warren;

public class AdConfig {
    private boolean muted;

    public AdConfig() {}

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
