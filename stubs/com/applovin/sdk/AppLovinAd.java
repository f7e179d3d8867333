// Stand-in for the AppLovin SDK (com.applovin.sdk): no network; only the members this project calls.
package com.applovin.sdk;

/** A loaded ad; the stand-in's ads carry nothing but their zone id. */
public interface AppLovinAd {
}
