/*
 * Contract for the OPA push module: user id, a test server switch, a map of switch settings,
 * handling FCM data carried in an Intent, and recording show and click status against push
 * metadata. It also takes hooks for message receiving, click handling and migration, which the app
 * supplies through the setters.
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import com.nip.e.ActStatus
import com.nip.e.EdStatus
import com.nip.s.PushMeta

interface OpaManager {

    val isTestServerEnabled: Boolean

    val userId: String

    fun setUserId(userId: String?)

    fun processFCMMixData(intent: Intent)

    fun enableTestServer(enabled: Boolean)

    fun updateSwitchSetting(map: MutableMap<String, Int>)

    fun getSwitchSetting(): MutableMap<String, Int>

    fun enableAutoProcessFCMMixDataInBaseActivity(enabled: Boolean)

    fun setNotificationClickListener(listener: NotificationClickListener)

    fun init()

    fun setOpaMigrateManager(migrateManager: OpaMigrateManager)

    fun setOpaMessageReceiver(receiver: OpaMessageReceiver)

    fun recordShow(status: EdStatus, info: EdStatus.Info?, meta: PushMeta?)

    fun recordClick(status: ActStatus, info: ActStatus.Info?, meta: PushMeta?)

    /**
     * WKBaseOpaHandler.processIntent calls this with the metadata and payload string restored from
     * a notification's launch Intent, and it ignores the returned info.
     */
    fun processNotificationClick(meta: PushMeta, payload: Any): ActStatus.Info?

    interface OpaMessageReceiver {
        /**
         * @return true 表示消息已被处理
         */
        fun onMessageReceiver(meta: PushMeta, payload: Any): Boolean
    }

    interface NotificationClickListener {
        fun onClickNotification(meta: PushMeta, payload: Any): ActStatus.Info?
    }

    interface OpaMigrateManager {
        val currentBranchSwitch: Int
    }
}
