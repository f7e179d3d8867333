// Stand-in for the maker's activation client (com.cloud.sdk.activate.ActivateResult): only the members this project calls.
package com.cloud.sdk.activate;

/** Answer to an activation request; the token is null when the server gave none. */
public class ActivateResult {
    private final String token;

    ActivateResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
