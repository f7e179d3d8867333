/*
 * Wraps a notification material by casting the shared impl to NotificationMaterialImpl; showing
 * delegates display to that impl and then marks the material exposed.
 */
package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2

/**
 * The wrapper for armada notification material.
 */
class NotificationMaterial(
    adConfig: AdConfig2,
    impl: MaterialImpl,
    expireTime: Long,
    sequence: Int
) : BaseMaterial(
    adSlot = adConfig, impl = impl, expireTime = expireTime, sequence = sequence
), INotificationMaterial {

    /**
     * The cast runs at construction and throws ClassCastException if impl is any other
     * MaterialImpl type.
     */
    private val notificationImpl = impl as NotificationMaterialImpl

    override fun showAsNotification() {
        notificationImpl.showAsNotification()
        markExposed(false)
    }

}
