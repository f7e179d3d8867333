/*
 * Wraps a loaded CMS notification loader, shows it when asked, and forwards its click and exposure
 * callbacks to the NotificationMaterialImpl base.
 */
package com.gardavio.android.armada.impl.cms

import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.NotificationMaterialImpl

class CmsNotificationMaterial(private val loader: NotificationLoader) : NotificationMaterialImpl() {
    init {
        // Replaces the loader's listener from CmsNotificationLoader; load callbacks are ignored
        // because loading is already done.
        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
            }

            override fun onLoadError(error: AdError?) {
            }

            override fun onNotificationClicked() {
                onClick()
            }

            override fun onNotificationExposure() {
                // The SDK's exposure callback is what marks the notification as shown.
                onSSPShown()
            }
        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NOTIFICATION
    }

    override fun showAsNotification() {
        loader.show()
    }

    override fun destroy() {
        // do nothing
    }

}
