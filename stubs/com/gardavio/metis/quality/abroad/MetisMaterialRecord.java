// Stand-in for the maker's Metis statistics library (com.gardavio.metis.quality.abroad): no network; only the members this project calls.
package com.gardavio.metis.quality.abroad;

import android.view.View;
import com.gardavio.metis.quality.model.AdRequestStateMessage;

/** Keeps the values given to it; the events are recorded nowhere. */
public class MetisMaterialRecord {
    private final int materialSpace;
    private final AdRequestStateMessage state;
    private View adView;

    public MetisMaterialRecord(int materialSpace, AdRequestStateMessage state) {
        this.materialSpace = materialSpace;
        this.state = state;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void onExpose() {}

    public void onSDKExpose() {}

    public void onClicked() {}

    public void onDestory() {
        adView = null;
    }
}
