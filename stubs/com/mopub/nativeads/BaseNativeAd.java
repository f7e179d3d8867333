// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
    /** The NativeAd that wraps this ad; it receives impressions and clicks. */
    NativeAd owner;
}
