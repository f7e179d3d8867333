/*
 * Sends notification analytics events through wwkk.dp(): one with type, style and action, and one
 * for app entry with the type only. A null type is sent as an empty string.
 */
package com.utility.push.record

import com.dorvitec.business.wwkk

/**
 * 通知相关打点
 */
object RecordUtils {
    private const val EVENT_NOTIFICATION = "notification"
    private const val EVENT_NOTIFICATION_ENTER = "notification_enter"
    private const val KEY_TYPE = "type"
    private const val KEY_STYLE = "style"
    private const val KEY_ACTION = "action"

    /**
     * Used for the click on a remote notification, with style "remote" and action "click".
     */
    fun recordNotification(type: String?, style: String, action: String) {
        wwkk.dp().record(
            EVENT_NOTIFICATION,
            mapOf(KEY_TYPE to type.orEmpty(), KEY_STYLE to style, KEY_ACTION to action)
        )
    }

    /**
     * 从通知进入应用
     */
    fun recordNotification(type: String?) {
        wwkk.dp().record(EVENT_NOTIFICATION_ENTER, mapOf<String, Any>(KEY_TYPE to type.orEmpty()))
    }
}
