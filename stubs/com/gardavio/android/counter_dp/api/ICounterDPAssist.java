// Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp.api.ICounterDPAssist): only the members this project implements.
package com.gardavio.android.counter_dp.api;

import java.util.Map;

/** Sink the counter library hands its data points to; implemented by the project. */
public interface ICounterDPAssist {
    void recordDP(String key, Map<String, Object> params);
}
