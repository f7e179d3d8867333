// Stand-in for the MoPub SDK (com.mopub.mobileads): no network; only the members this project calls.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;
import java.util.Collections;
import java.util.List;

/** Banner view; it never loads, so it has no resources and no response. */
public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public List<String> getLoadResources() {
        return Collections.emptyList();
    }

    public AdResponse getAdResponse() {
        return null;
    }

    /** The type of getAdResponse(); the project never names it. */
    public static final class AdResponse {
        private final String adUnitId;
        private final String adType;
        private final String networkType;
        private final String stringBody;

        public AdResponse(String adUnitId, String adType, String networkType, String stringBody) {
            this.adUnitId = adUnitId;
            this.adType = adType;
            this.networkType = networkType;
            this.stringBody = stringBody;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getAdType() {
            return adType;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getStringBody() {
            return stringBody;
        }
    }
}
