/*
 * On construction, each instance registers itself by name in a shared map, so valueOf can find it
 * later. A second instance with the same name replaces the first.
 */
package com.utility.push.notification

import androidx.annotation.StringRes

/**
 * 一条本地定时通知：每天 hour:minute 由 NotificationWorker 按 name 找回并显示
 */
class NotificationWork(
    private val name: String,
    val id: String,
    val hour: Int,
    val minute: Int,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
    val notificationId: Int,
    val type: String?
) {
    init {
        works[name] = this
    }

    fun name(): String = name

    companion object {
        private val works = HashMap<String, NotificationWork>()

        /**
         * An unknown or null name returns null.
         */
        fun valueOf(name: String?): NotificationWork? = works[name]
    }
}
