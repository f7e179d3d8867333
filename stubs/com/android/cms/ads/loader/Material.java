// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.loader): no network; only the members this project calls.
package com.android.cms.ads.loader;

import java.util.List;
import java.util.Map;

/** The creative behind an HTML ad (its resource urls and data). The stand-in never has one. */
public class Material {
    private final List<String> urls;
    private final Map<String, String> bundle;

    public Material(List<String> urls, Map<String, String> bundle) {
        this.urls = urls;
        this.bundle = bundle;
    }

    public List<String> getUrls() {
        return urls;
    }

    public Map<String, String> getBundle() {
        return bundle;
    }
}
