// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.exception): no network; only the members this project calls.
package com.android.cms.ads.exception;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
