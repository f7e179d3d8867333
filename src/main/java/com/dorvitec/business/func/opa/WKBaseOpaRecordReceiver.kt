/*
 * Receives broadcasts, logs each action, and handles only the notification-clean action. For that
 * action it rebuilds the push metadata carried as JSON in an intent extra and reports a CLEAN
 * status through wwkk.opa().recordClick. Every other action falls into the empty branch and is
 * ignored.
 */
package com.dorvitec.business.func.opa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.`fun`.pocket.games.StringFog
import com.nip.e.ActStatus
import com.nip.s.PushMeta
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.wwkk

class WKBaseOpaRecordReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        intent?.apply {
            wwkk.log(StringFog.decrypt(""), "${StringFog.decrypt("")}${this.action}")
            when (this.action) {
                ACTION_WWKK_OPA_NOTIFICATION_CLEAN -> {
                    // Any exception from parsing the extra is printed and replaced by null. The
                    // CLEAN event is therefore still recorded, just without push metadata.
                    val pushMeta =
                        try {
                            JsonTools.fromJson(
                                getStringExtra(WKBaseOpaHandler.EXTRA_KEY_PUSH_ANALYZE_INFO),
                                PushMeta::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    wwkk.opa().recordClick(ActStatus.CLEAN, null, pushMeta)
                }
                else -> {

                }
            }
        }
    }

    companion object {
        /**
         * Must match the action on the broadcast meant for this receiver; any other action goes to
         * the empty branch and records nothing.
         */
        val ACTION_WWKK_OPA_NOTIFICATION_CLEAN =
            StringFog.decrypt("")
    }
}
