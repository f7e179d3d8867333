// Stand-in for the maker's sampling library (com.gardavio.android.sampling): no network; only the members this project calls.
package com.gardavio.android.sampling.api;

public interface ISamplingListener {
    void onSampleSent(String samplerName, int produce, int consume);

    void onSampleDiscard(String samplerName, int produce, int consume);
}
