/*
 * Requests a CMS notification ad and reports the outcome to LoadImpl. After initialization,
 * placement and extras, a listener handles only the load result and wraps the loader in a
 * CmsNotificationMaterial, which then takes over click and exposure events. Unlike the other
 * loaders it has no price handling, because supportEcpmUpdate is not overridden and the success
 * callback carries no extra map.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType

class CmsNotificationLoader(sspId: Int, sspPlacement: String) : LoadImpl(sspId, sspPlacement) {

    override fun getLoaderType(): IMaterialLoaderType = NotificationMaterialLoaderType.cms_notification

    override fun getSspId(): Int {
        // Always reports 66, regardless of the constructor's sspId.
        return 66
    }

    override fun getMaxTimeOutTime(): Long {
        return 0L
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {
        //do nothing
    }

    override fun requestMaterial(context: Context, storeChannel: Int) {
        // Passes the campaign flag false and an empty map, so the extras still carry the flag.
        requestMaterial(context, storeChannel, false, HashMap())
    }

    override fun requestMaterial(context: Context, storeChannel: Int, amberCampaign: Boolean, params: Map<String, String>?) {
        SdkInitializer.ensureInitialized()

        val loader = AdLoaderFactory.createNotificationLoader()
        loader.setAdUnit(mPlacement)

        //透传额外参数
        val extra = ExtraParamsBuilder()
                .withAmberCampaign(amberCampaign)
                .withParams(params)
                .build()

        // A null from build, caused by a JSON error, is caught here, so the !! never sees null.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra!!)
        }

        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
                onLoadSucceed(CmsNotificationMaterial(loader))
            }

            override fun onLoadError(error: AdError?) {
                if (error != null) {
                    // This loader also passes the SDK error code, while a null error gives only an
                    // empty message.
                    onLoadFailed(error.errorCode, error.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onNotificationClicked() {
            }

            override fun onNotificationExposure() {
            }
        })
        loader.loadAd()
    }

}
