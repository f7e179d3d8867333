/*
 * Handles taps on remote push notifications. An intent whose extras carry a message id is logged
 * as a click and as an app entry. The handler then marks the app as entered from a remote
 * notification of that type and runs the given block.
 */
package com.utility.push

import android.content.Context
import android.content.Intent
import com.utility.push.notification.NotificationMgr
import com.utility.push.record.RecordUtils

/**
 * 远程推送通知的点击处理
 */
class PushMgr private constructor() {

    fun handleNotificationClickEvent(context: Context, intent: Intent, block: () -> Unit) {
        // Missing extras or a missing message id mean the intent did not come from a push, so the
        // block is not run.
        val extras = intent.extras ?: return
        if (!extras.containsKey(EXTRA_MESSAGE_ID)) { //不是推送通知
            return
        }
        val notificationType = extras.getString(EXTRA_NOTIFICATION_TYPE)
        RecordUtils.recordNotification(notificationType, "remote", "click")
        RecordUtils.recordNotification(notificationType)

        NotificationMgr.appEnterStatus = NotificationMgr.FROM_REMOTE_NOTI
        // A missing type is stored as an empty string.
        NotificationMgr.appEnterTypeArg = notificationType.orEmpty()
        block()
    }

    companion object {
        private const val EXTRA_MESSAGE_ID = "google.message_id"
        private const val EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"

        /**
         * Lazy single instance; the constructor is private.
         */
        val ins: PushMgr by lazy { PushMgr() }
    }
}
