// Stand-in for the maker's sampling library (com.gardavio.android.sampling): no network; only the members this project calls.
package com.gardavio.android.sampling.controller;

import java.util.HashMap;
import java.util.Map;

/** Keeps the ratios set on it. */
public class SamplingSettings {
    private final Map<String, Float> ratios = new HashMap<>();

    public SamplingSettings() {}

    public void setSamplingRatio(String samplerName, float ratio) {
        ratios.put(samplerName, ratio);
    }
}
