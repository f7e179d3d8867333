// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

public class AdError {
    /** Given to a load with an empty or null placement id. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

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
