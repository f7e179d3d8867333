// Stand-in for the Google Mobile Ads SDK, pre-v20 API (com.google.android.gms.ads): no network; only the members this project calls.
package com.google.android.gms.ads;

/** Banner size in dp. A height of -2 means "fits the screen" (the caller then uses WRAP_CONTENT). */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-2);
    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
