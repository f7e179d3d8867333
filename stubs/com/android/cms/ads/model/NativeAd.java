// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.model): no network; only the members this project calls.
package com.android.cms.ads.model;

/** A native ad with no images or texts; exposure and click are reported nowhere. */
public class NativeAd {
    public static class Image {
        private final String url;
        private final int w;
        private final int h;

        public Image(String url, int w, int h) {
            this.url = url;
            this.w = w;
            this.h = h;
        }

        public String getUrl() {
            return url;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    public NativeAd() {}

    public Image getIcon() {
        return null;
    }

    public Image getMain() {
        return null;
    }

    public String getCta() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public void onExposure() {}

    public void onClick() {}
}
