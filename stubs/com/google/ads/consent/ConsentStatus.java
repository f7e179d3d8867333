// Stand-in for the Google consent SDK (com.google.ads.consent): no network; only the members this project calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
