// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Request options; kept, never sent anywhere. */
public final class AdRequest {
    /** Error code given to a load with an empty or null ad unit id (invalid request). */
    static final int ERROR_INVALID_REQUEST = 1;

    private final List<String> testDevices;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        this.testDevices = new ArrayList<>(builder.testDevices);
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder() {}

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
