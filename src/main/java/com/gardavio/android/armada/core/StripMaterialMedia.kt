package com.gardavio.android.armada.core

import android.view.View
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * The strip draws itself in addStrip, so its media is empty.
 */
class StripMaterialMedia : ISSPMedia {

    override fun getMediaView(): View? {
        return null
    }

    override fun loadMedia() {
    }

    override fun recycle() {
    }

    override fun supportCut(): Boolean {
        return false
    }
}
