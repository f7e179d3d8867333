// Stand-in for the maker's activation client (com.cloud.sdk.activate.IActivateListener): only the members this project calls.
package com.cloud.sdk.activate;

public interface IActivateListener {
    void onActivateResult(ActivateResult result);
}
