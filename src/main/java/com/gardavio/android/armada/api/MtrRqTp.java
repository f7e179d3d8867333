package com.gardavio.android.armada.api;

/**
 * Request type of a material: realtime, auto cache, refresh, preload.
 */
public enum MtrRqTp {
    RT,
    AT,
    RF,
    PRL;

    public String getTypeName() {
        return name();
    }
}
