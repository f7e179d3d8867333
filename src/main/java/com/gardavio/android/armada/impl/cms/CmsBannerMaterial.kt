/*
 * Wraps a loaded cms banner view as strip material whose lifetime comes from the seat value parsed
 * at load time. The init block replaces the loader's listener with one that only forwards clicks
 * to onClick. addStrip moves the view into the given layout. destroy clears the listener at once
 * and runs the rest of the teardown later on the main thread.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.BannerLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.MaterialReporter
import java.util.concurrent.TimeUnit

class CmsBannerMaterial(
  private val adView: AdView<*>,
  private val loader: BannerLoader,
  private val expireSeconds: Int
) : StripMaterialImpl() {


  init {
    loader.setBannerListener(object : BannerLoader.BannerAdListener {
      override fun onBannerClicked() {
        onClick()
      }

      override fun onBannerLoadError(error: AdError?) {
        // not implement
      }

      override fun onBannerLoaded(view: AdView<*>?, extra: MutableMap<String, String>?) {
        // not implement

      }

    })
  }

  override fun getAdView(): View {
    return adView
  }

  override fun getMaterialType(): Int {
    return MaterialType.TYPE_CMS_BANNER
  }

  override fun getDefaultExpireTime(): Long {
    // For example, an expireSeconds of 30 gives 30000 ms, while 0 or a negative value gives the
    // 15-minute default of 900000 ms.
    return if(expireSeconds>0) TimeUnit.SECONDS.toMillis(expireSeconds.toLong()) else TimeUnit.MINUTES.toMillis(15)

  }

  override fun addStrip(adLayout: ViewGroup): Boolean {
    // The view is detached from any current parent first, because Android throws
    // IllegalStateException when a view that already has a parent is added.
    val parent = adView.parent
    (parent as? ViewGroup)?.removeView(adView)
    adLayout.addView(adView)
    return true
  }

  override fun destroy() {
    // The listener is cleared synchronously, so click callbacks stop reaching onClick before the
    // posted teardown runs.
    loader.setBannerListener(null)
    Handler(Looper.getMainLooper()).post{
      // Only loaded HTML material is reported, and the report comes before loader.destroy()
      // because it reads loader.material.
      if(loader.isLoaded && loader.isHTML){
        MaterialReporter.reportMaterial(
          this,
          loader.material
        )
      }

      loader.destroy()
      adView.destroy()

    }
  }

  override fun pause() {
    // not implement
  }

  override fun resume() {
    // not implement
  }
}
