/*
 * Holds a loaded cms video view as strip material with a fixed 15-minute lifetime. Its init block
 * replaces the loader's listener, so only clicks reach onClick. destroy clears that listener
 * immediately, then destroys the view and the loader on the main thread.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.VideoLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import java.util.concurrent.TimeUnit

class CmsVideoMaterial(
  private val adView: AdView<*>,
  private val loader: VideoLoader
) : StripMaterialImpl() {


  init {
    loader.setVideoAdListener(object : VideoLoader.VideoAdListener {
      override fun onVideoClicked() {
        onClick()
      }

      override fun onVideoAdError(error: AdError?) {
        // not implement

      }

      override fun onVideoAdLoaded(view: AdView<*>?, extra: MutableMap<String, String>?) {
        // not implement
      }
    })
  }

  override fun getAdView(): View {
    return adView
  }



  override fun getMaterialType(): Int {
    return MaterialType.TYPE_CMS_VIDEO
  }

  override fun getDefaultExpireTime(): Long {
    return TimeUnit.MINUTES.toMillis(15)
  }

  override fun addStrip(adLayout: ViewGroup): Boolean {
    // adView must have no parent here, because Android throws when a view that already has a
    // parent is added.
    adLayout.addView(adView)
    return true
  }

  override fun destroy() {
    loader.setVideoAdListener(null)
    // The teardown is posted, so the view and the loader are destroyed on the main thread whatever
    // thread calls destroy.
    Handler(Looper.getMainLooper()).post{
      adView.destroy()
      loader.destroy()
    }
  }

  override fun pause() {
    // not implement
  }

  override fun resume() {
    // not implement
  }
}
