package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.cms.CmsNotificationLoader

/**
 * Loader types of the notification materials.
 */
enum class NotificationMaterialLoaderType : IMaterialLoaderType {
    cms_notification;

    override fun getTypeName(): String = NotificationMaterialLoaderType::class.java.simpleName + "." + name

    override fun getPlatform(): IPlatform = PLF.cms

    override fun getSourceType(): Int = 5

    override fun canWork(): Boolean = true

    override fun needPlacement(): Boolean = true

    override fun supportMultiFloor(): Boolean = true

    override fun createLoadImpl(space: Int, placement: String, options: StrS?): LoadImpl =
        CmsNotificationLoader(space, placement)
}
