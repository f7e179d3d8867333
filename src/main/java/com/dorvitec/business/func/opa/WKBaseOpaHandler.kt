/*
 * Posts push notifications built from a payload and carries out push actions. SHOW parses the
 * payload and builds a notification whose tap relaunches the app with the metadata and payload
 * stored as JSON in an extra. Its dismissal broadcasts the metadata to WKBaseOpaRecordReceiver.
 * processIntent later reads that extra back from the launching Intent and hands it to wwkk.opa(),
 * while CLICK parses the action and opens a URL, a store page or a deep link. The only shared
 * state is the notification id counter.
 */
package com.dorvitec.business.func.opa

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.`fun`.pocket.games.StringFog
import com.nip.s.PushMeta
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.NotificationChannelHelper
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.wwkk

object WKBaseOpaHandler {

    private val TAG = StringFog.decrypt("")

    /**
     * Public key for the serialized metadata on the dismiss broadcast, so the receiver can read it
     * back; the click-info key stays private to this object.
     */
    val EXTRA_KEY_PUSH_ANALYZE_INFO = StringFog.decrypt("")

    private val EXTRA_KEY_PUSH_CLICK_INFO = StringFog.decrypt("")

    enum class HandleType {
        SHOW, CLICK
    }

    /**
     * Pre-incremented for each notification, so the first gets id 1; the same id is the request
     * code of both PendingIntents, keeping them apart from earlier notifications.
     */
    private var notificationId = 0

    fun handleOpaMessage(context: Context, meta: PushMeta, payload: Any, type: HandleType) {
        when (type) {
            HandleType.SHOW -> showNotification(context, meta, payload)
            // CLICK runs the payload's action directly and posts nothing.
            HandleType.CLICK -> performAction(context, payload)
        }
    }

    /**
     * 处理由本类通知启动的 Intent
     * @return 是否处理
     */
    fun processIntent(activity: Activity, intent: Intent): Boolean {
        val json = intent.getStringExtra(EXTRA_KEY_PUSH_CLICK_INFO)
        // An absent or empty extra means the Intent was not launched from a notification built
        // here.
        if (TextUtils.isEmpty(json)) {
            return false
        }
        // The extra is removed before parsing, so a second call on the same Intent returns false
        // even if this parse fails.
        intent.removeExtra(EXTRA_KEY_PUSH_CLICK_INFO)
        val clickInfo = try {
            JsonTools.fromJson(json, OpaClickInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val meta = clickInfo?.meta
        val payload = clickInfo?.payload
        // Both metadata and payload are required; a JSON missing either, or one that fails to
        // parse, returns false.
        if (meta == null || payload == null) {
            return false
        }
        // Returns true once the click is handed to the OPA manager, whatever that manager returns.
        wwkk.opa().processNotificationClick(meta, payload)
        return true
    }

    fun getActionFromSchema(payload: Any): OpaPushAction? {
        return getSchema(payload)?.action
    }

    private fun getSchema(payload: Any): OpaPushSchema? {
        // Accepts an already parsed schema or a JSON string; any other type, or a string that
        // throws while parsing, gives null.
        return when (payload) {
            is OpaPushSchema -> payload
            is String -> try {
                JsonTools.fromJson(payload, OpaPushSchema::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            else -> null
        }
    }

    private fun showNotification(context: Context, meta: PushMeta, payload: Any) {
        val schema = getSchema(payload)
        // Nothing is posted when the payload cannot be parsed or when title and content are both
        // empty; either one alone is enough.
        if (schema == null || (TextUtils.isEmpty(schema.title) && TextUtils.isEmpty(schema.content))) {
            wwkk.log(TAG, StringFog.decrypt("") + payload)
            return
        }
        val id = ++notificationId
        // With no launch Intent for this package nothing is posted, although the id has already
        // been consumed.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A string payload is stored as received and a parsed schema is serialized back to JSON,
        // so processIntent always finds a string payload.
        val payloadJson = payload as? String ?: JsonTools.buildJsonStr(schema)
        launchIntent.putExtra(EXTRA_KEY_PUSH_CLICK_INFO, JsonTools.buildJsonStr(OpaClickInfo(meta, payloadJson)))
        // FLAG_UPDATE_CURRENT overwrites extras of a PendingIntent with the same request code,
        // which the per-notification id prevents.
        val contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val cleanIntent = Intent(context, WKBaseOpaRecordReceiver::class.java)
        cleanIntent.action = WKBaseOpaRecordReceiver.ACTION_WWKK_OPA_NOTIFICATION_CLEAN
        cleanIntent.putExtra(EXTRA_KEY_PUSH_ANALYZE_INFO, JsonTools.buildJsonStr(meta))
        // The delete intent fires when the user dismisses the notification and carries the
        // serialized metadata under the public analyze-info key.
        val deleteIntent = PendingIntent.getBroadcast(context, id, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The app icon is used when set, with a platform icon as fallback because a small icon is
        // required; defaultChannelId creates the channel first where needed, and a null title or
        // content shows as empty text.
        val builder = NotificationCompat.Builder(context, NotificationChannelHelper.defaultChannelId)
            .setSmallIcon(if (context.applicationInfo.icon != 0) context.applicationInfo.icon else android.R.drawable.ic_dialog_info)
            .setContentTitle(schema.title ?: "")
            .setContentText(schema.content ?: "")
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(true)
        // If the notification service is unavailable the notification is dropped without error.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.notify(id, builder.build())
    }

    private fun performAction(context: Context, payload: Any) {
        val action = getActionFromSchema(payload)
        val url = action?.actionUrl
        // A missing action or an empty URL returns early, so every action type, OPEN_APP included,
        // needs a URL to get this far.
        if (action == null || TextUtils.isEmpty(url)) {
            return
        }
        try {
            // Null or unknown types map to OPEN_APP, which does nothing here; any exception from
            // starting an activity is caught and printed.
            when (OpaAction.convert(action.actionType)) {
                OpaAction.OPEN_URL -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                OpaAction.OPEN_STORE -> OtherUtils.startToStoreByUrl(context, url!!)
                OpaAction.OPEN_DEEP_LINK -> DeepLinkHandler().handleDeepLink(context, Uri.parse(url))
                OpaAction.OPEN_APP -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
