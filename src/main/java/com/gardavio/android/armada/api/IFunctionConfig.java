/*
 * Read-only config of a function: body, referrer, version and error code.
 */
package com.gardavio.android.armada.api;

public interface IFunctionConfig {
    String getFunctionConfig();

    String getReferrer();

    String getVersion();

    int getConfigErrorCode();
}
