// Stand-in for the MoPub SDK (com.mopub.nativeads): no network; only the members this project calls.
package com.mopub.nativeads;

import java.util.EnumSet;

public final class RequestParameters {
    public enum NativeAdAsset {
        TITLE,
        TEXT,
        ICON_IMAGE,
        MAIN_IMAGE,
        CALL_TO_ACTION_TEXT
    }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    public static final class Builder {
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder() {}

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            this.desiredAssets = assets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}
