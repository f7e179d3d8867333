// Stand-in for the maker's sampling library (com.gardavio.android.sampling): no network; only the members this project calls.
package com.gardavio.android.sampling;

import android.content.Context;
import com.gardavio.android.sampling.api.ISamplingClient;
import com.gardavio.android.sampling.api.ISamplingListener;
import com.gardavio.android.sampling.api.IServer;
import org.json.JSONObject;

/** Keeps what it is given; collect() sends nothing and reports nothing. */
public class SamplingClient implements ISamplingClient {
    private Context context;
    private IServer server;
    private ISamplingListener listener;

    public SamplingClient() {}

    public SamplingClient initContext(Context context) {
        this.context = context;
        return this;
    }

    public SamplingClient initServer(IServer server) {
        this.server = server;
        return this;
    }

    public SamplingClient initListener(ISamplingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void collect(String samplerName, JSONObject sample) {}
}
