// Stand-in for the MoPub SDK (com.mopub.mobileads): no network; only the members this project calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** Given to a load with an empty or null ad unit id. */
    NO_FILL("No ads found.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
