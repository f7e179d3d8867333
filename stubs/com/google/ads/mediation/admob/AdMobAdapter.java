// Stand-in for the Google Mobile Ads AdMob adapter (com.google.ads.mediation.admob): no network; only the members this project calls.
package com.google.ads.mediation.admob;

/** Only its Class is used, as the key of an AdRequest network-extras bundle. */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
