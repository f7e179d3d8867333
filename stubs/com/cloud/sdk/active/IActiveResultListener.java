// Stand-in for the maker's activity-report client (com.cloud.sdk.active.IActiveResultListener): only the members this project calls.
package com.cloud.sdk.active;

/** Result of an activity report: the project treats 0 as done and 1 as "token invalid". */
public interface IActiveResultListener {
    void onActiveResult(int code, String msg);
}
