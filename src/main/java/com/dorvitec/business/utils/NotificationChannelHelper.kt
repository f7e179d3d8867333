/*
 * Provides the default notification channel id, creating the channel on Android O and above
 * whenever it is missing, named after the app label with default importance.
 */
package com.dorvitec.business.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk

object NotificationChannelHelper {

    private val DEFAULT_CHANNEL_ID = StringFog.decrypt("")

    /**
     * 默认通知渠道，O 及以上使用前先创建
     */
    val defaultChannelId: String
        get() {
            // Below O channels do not exist and the id is returned as is; on newer versions each
            // read checks for the channel, so reading the id right before building a notification
            // is enough to guarantee it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val app = wwkk.app()
                val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    val name = app.applicationInfo.loadLabel(app.packageManager)
                    manager.createNotificationChannel(
                        NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
                    )
                }
            }
            return DEFAULT_CHANNEL_ID
        }
}
