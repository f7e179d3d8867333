// Stand-in for the AppLovin SDK (com.applovin.sdk): no network; only the members this project calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private volatile boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
