// Stand-in for the IronSource SDK (com.ironsource.mediationsdk): no network; only the members this project calls.
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER");
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE");

    private final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
