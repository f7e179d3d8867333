// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

/** Marker for the ad objects passed to listeners. */
public interface Ad {
}
