// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.internal.api): no network; only the members this project calls.
package com.facebook.ads.internal.api;

public interface NativeAdImageApi {
    String getUrl();
}
