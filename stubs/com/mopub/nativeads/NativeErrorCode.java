// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

public enum NativeErrorCode {
    /** Given to a request with an empty or null ad unit id. */
    NO_FILL("No ads found.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
