// Stand-in for the maker's sampling library (com.gardavio.android.sampling): no network; only the members this project calls.
package com.gardavio.android.sampling.api;

public interface IServer {
    String getServerAddress();

    String getAuthToken();
}
