package com.gardavio.android.armada.impl;

import com.android.cms.ads.MobAds;
import com.fun.pocket.games.StringFog;

public final class CmsOptions implements MobAds.Options {

  final String cdnBaseUrl;
  final String apiBaseUrl;

  public CmsOptions(String cdnBaseUrl, String apiBaseUrl) {
    this.cdnBaseUrl = cdnBaseUrl;
    this.apiBaseUrl = apiBaseUrl;
  }

  @Override public String getCdnBaseUrl() {
    return cdnBaseUrl + StringFog.decrypt("HgVc");
  }

  @Override public String getApiBaseUrl() {
    return apiBaseUrl + StringFog.decrypt("HgVc");
  }
}
