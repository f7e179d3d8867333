/*
 * Requests a video ad from the cms SDK for mPlacement and reports the outcome through the LoadImpl
 * callbacks, following the banner loader but without a seat value. requestMaterial initializes the
 * SDK, builds a video loader with optional extras, registers a listener and starts loading. The
 * listener reports the price before success or failure, and it wraps a returned view and its
 * loader in a CmsVideoMaterial. Timeout support is off, so only the SDK callbacks end a request.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.VideoLoader
import com.android.cms.ads.view.ad.AdView
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP

class CmsVideoLoadImpl(
  size: Int,
  placement: String) : LoadImpl(size, placement) {
  val strType: StrLDTP
    get() = StrLDTP.cms_vd

  override fun supportEcpmUpdate(): Boolean {
    return true
  }

  override fun supportTimeOut(): Boolean {
    return false
  }

  override fun getSspId(): Int {
    return 66
  }

  override fun onTimeOut() = Unit


  override fun getLoaderType(): IMaterialLoaderType {
    return strType
  }

  override fun getMaxTimeOutTime(): Long {
    return 0L
  }


  override fun requestMaterial(context: Context, sspCodeId: Int) {
    // Defaults to a non-adult request with an empty parameter map.
    requestMaterial(context, sspCodeId, false, HashMap())
  }

  override fun requestMaterial(
    context: Context,
    sspCodeId: Int,
    adult: Boolean,
    requestExtra: Map<String, String>?
  ) {

    AdsManager.initialize()
    val adLoader = AdLoaderFactory.createVideoLoader()
    adLoader.adUnit = mPlacement

    var extra = ExtraParamsBuilder().withAmberCampaign(adult).withParams(requestExtra).build()
    // The loader gets extra parameters only when the builder produced a non-empty string.
    if(!TextUtils.isEmpty(extra)){
      adLoader.setExtra(extra)
    }

    adLoader.setVideoAdListener(object : VideoLoader.VideoAdListener {

      override fun onVideoAdError(error: AdError?) {
        // eCPM failure is reported before load failure, and a null error produces an empty
        // message.
        onEcpmUpdateFailed()
        error?.let {
          onLoadFailed(it.errorMessage)
        }?:let{
          onLoadFailed("")
        }

      }

      override fun onVideoAdLoaded(view: AdView<*>?, extra: MutableMap<String, String>?) {
        // Price stays 0.0 when extra is null, the key is missing or parsing fails, and that is
        // reported as an eCPM failure. A value of "1.5" is reported as 1.5.
        var price = 0.0
        extra?.let {
          price = try {
            it.get(StringFog.decrypt(""))?.toDouble() ?: 0.0
          } catch (e: NumberFormatException) {
            e.printStackTrace()
            0.0
          }
        }
        if (price > 0) {
          onEcpmUpdated(price)
        } else {
          onEcpmUpdateFailed()
        }
        view?.let {
          // CmsVideoMaterial replaces this listener in its init block, so later clicks reach the
          // material.
          var material =
            CmsVideoMaterial(it, adLoader)
          onLoadSucceed(material)
        } ?: let {
          // A null view fails the load even though a price may already have been reported above.
          onLoadFailed(StringFog.decrypt(""))
        }
      }

      override fun onVideoClicked() {
      }
    })

    adLoader.loadAd()


  }
}
