// Stand-in for the maker's CMS ad SDK (com.android.cms.ads.view.ad): no network; only the members this project calls.
package com.android.cms.ads.view.ad;

import android.content.Context;
import android.widget.FrameLayout;

/** Ad view: a plain FrameLayout. */
public class AdView<T> extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        setOnClickListener(null);
        removeAllViews();
    }
}
