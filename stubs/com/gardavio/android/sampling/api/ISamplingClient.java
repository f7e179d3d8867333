// Stand-in for the maker's sampling library (com.gardavio.android.sampling): no network; only the members this project calls.
package com.gardavio.android.sampling.api;

import org.json.JSONObject;

public interface ISamplingClient {
    void collect(String samplerName, JSONObject sample);
}
