package com.gardavio.android.armada.cache

import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

/**
 * Image request of a banner loaded with the default settings.
 */
class ImageViewTarget(callback: EmbeddedMaterialAd, view: ImageView, url: String, mode: MaterialImageType) :
    ImageRequest(callback, view, url, mode)
