/*
 * Requests a banner ad from the cms ad SDK for the placement in mPlacement and reports the outcome
 * through the LoadImpl callbacks. requestMaterial initializes the SDK, creates a banner loader,
 * attaches any extra parameters and a listener, then starts the load. When the load returns, the
 * listener reports the price first, then either wraps the view, the loader and the parsed seat
 * value in a CmsBannerMaterial or reports failure. Timeout support is off, so only the SDK
 * callbacks end a request.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.BannerLoader
import com.android.cms.ads.view.ad.AdView
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP

class CmsBannerLoadImpl(
  size: Int,
  placement: String
) : LoadImpl(size, placement) {
  val strType: StrLDTP
    get() = StrLDTP.cms_bn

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
    var adLoader = AdLoaderFactory.createBannerLoader()
    adLoader.adUnit = mPlacement
    var extra = ExtraParamsBuilder().withAmberCampaign(adult).withParams(requestExtra).build()
    // The loader gets extra parameters only when the builder produced a non-empty string.
    if(!TextUtils.isEmpty(extra)){
      adLoader.setExtra(extra)
    }


    adLoader.setBannerListener(object :
      BannerLoader.BannerAdListener {
      override fun onBannerLoaded(
        view: AdView<*>?,
        extra: MutableMap<String, String>?
      ) {
        // Both values stay 0 when extra is null, the key is missing or the text does not parse.
        // For example, a price of "abc" gives 0.0, which is reported as a failed eCPM update.
        var price = 0.0
        var seat = 0
        extra?.let {
          price = try {
            it.get(StringFog.decrypt(""))?.toDouble() ?: 0.0
          } catch (e: NumberFormatException) {
            e.printStackTrace()
            0.0
          }
          val seatStr = it.get(StringFog.decrypt(""))
          if(!TextUtils.isEmpty(seatStr)){
            try {
              // The non-empty check above makes the non-null assertion hold. The seat becomes the
              // material's expiry in seconds, so "30" means the material expires after 30000 ms.
              seat = seatStr!!.toInt()
            } catch (e: NumberFormatException) {
              e.printStackTrace()
              seat = 0
            }
          }

        }
        // A price of zero or below counts as an eCPM failure, but the load can still succeed below
        // if a view was returned.
        if (price > 0) {
          onEcpmUpdated(price)
        } else {
          onEcpmUpdateFailed()
        }
        view?.let {
          // The material replaces this loader's listener in its init block, so after success,
          // clicks go to the material instead of this listener.
          var material = CmsBannerMaterial(it, adLoader,seat)
          onLoadSucceed(material)
        } ?: let {
          onLoadFailed(StringFog.decrypt(""))
        }
      }

      override fun onBannerLoadError(adError: AdError?) {
        // eCPM failure is reported before load failure, in the same order as on the success path.
        // A null error produces an empty message.
        onEcpmUpdateFailed()
        adError?.let {
          onLoadFailed(it.errorMessage)
        } ?: let {
          onLoadFailed("")
        }
      }

      override fun onBannerClicked() {
      }

    })
    adLoader.loadAd()


  }
}
