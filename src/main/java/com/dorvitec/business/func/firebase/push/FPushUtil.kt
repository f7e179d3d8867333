/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and, when one is
 * tapped, routes its stored data to a web view, a store page, an activity view or a deep link
 * handler. handleMessage copies the message data map into the app's launch intent as string
 * extras, wraps it in a one-shot PendingIntent with a fresh id, optionally downloads large icon
 * and big picture bitmaps, and posts the notification. When the launch activity later passes that
 * intent to handleIntent, the same keys are read back and removed, and each present action is
 * attempted. Downloaded bitmaps are kept in object fields so destory can recycle them.
 */
package com.dorvitec.business.func.firebase.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.`fun`.pocket.games.StringFog
import com.google.firebase.messaging.RemoteMessage
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.NotificationChannelHelper
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.wwkk

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

object FPushUtil {

    /**
     * Holds the most recently downloaded big picture; each handleMessage that carries an image key
     * overwrites it, and destory frees it.
     */
    private var bitmapLargeImage: Bitmap? = null

    private var bitmapLargeIcon: Bitmap? = null

    private const val NOTIFICATION_ID = 291

    /**
     * Small icon resource id cached across messages: resolved from manifest meta-data with a
     * fallback to the application icon, and reused once nonzero.
     */
    var icon = 0

    private var PKG_FACEBOOK = StringFog.decrypt("")

    var SHARE_PFS_KEY = StringFog.decrypt("")
        private set

    /**
     * Key names shared by both directions: handleMessage copies every data pair into extras under
     * the sender's keys, and handleIntent reads them back under these names.
     */
    private var KEY_URL = StringFog.decrypt("")

    private var KEY_VIEW = StringFog.decrypt("")

    private var KEY_DEEP_LINK = StringFog.decrypt("")

    private var KEY_NOT_SHOW_ALIVE = StringFog.decrypt("")

    private var KEY_LARGE_IMAGE = StringFog.decrypt("")

    private var KEY_LARGE_ICON = StringFog.decrypt("")

    private var KEY_START_TO_PLAY = StringFog.decrypt("")

    private var KEY_SMALL_ICON = StringFog.decrypt("")

    val TAG: String = FPushUtil::class.java.simpleName


    /**
     * Every id handed out so far in this process; ids are never removed, so each posted
     * notification and its PendingIntent request code stay distinct.
     */
    private val mIntArray = ArrayList<Int>()

    // Starts with 0 and picks random ids until one not used before is found
    private fun getNotificationId(): Int {
        val random = Random()
        var i = 0
        // Example: the first call returns 0; the next call finds 0 taken and draws values from 0
        // to 9999 until an unseen one appears.
        while (mIntArray.contains(i)) {
            i = random.nextInt(10000)
        }
        mIntArray.add(i)
        return i
    }

    /**
     * 处理deep link
     * @return 是否处理
     */
    fun handleIntent(context: Context, intent: Intent?): Boolean {
        intent ?: return false

        // handle data
        var result = false

        wwkk.log(StringFog.decrypt(""))
        val bundle = intent.extras
        // Each key is read and then removed from the intent so a later pass over the same intent
        // does not repeat the action; each read has its own try so one failure does not skip the
        // others.
        bundle?.run {
            var url: String? = ""
            try {
                url = bundle.getString(KEY_URL)
                intent.removeExtra(KEY_URL)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var url_play: String? = ""
            try {
                url_play = bundle.getString(KEY_START_TO_PLAY)
                intent.removeExtra(KEY_START_TO_PLAY)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var view: String? = ""
            try {
                view = bundle.getString(KEY_VIEW)
                intent.removeExtra(KEY_VIEW)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var deeplink: String? = ""
            try {
                deeplink = bundle.getString(KEY_DEEP_LINK)
                intent.removeExtra(KEY_DEEP_LINK)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The four actions run independently in this order, and result becomes true if any
            // reports success, so one tap can trigger several of them.
            if (!TextUtils.isEmpty(url)) {
                if (doOpenUrl(url!!)) {
                    result = true
                }
            }

            if (!TextUtils.isEmpty(url_play)) {
                if (doOpenPlay(context, url_play!!) == true) {
                    result = true
                }
            }

            if (!TextUtils.isEmpty(view)) {
                if (doOpenView(context, view!!) == true) {
                    result = true
                }
            }

            if (!TextUtils.isEmpty(deeplink)) {
                if (doDeepLink(context, deeplink!!) == true) {
                    result = true
                }
            }

            try {
                // Sends recorded events; any failure here is swallowed so it cannot affect the
                // returned result.
                wwkk.dp().send()
            } catch (e: Throwable) {
                // ignore
            }
        }

        return result
    }

    private fun doDeepLink(context: Context, url: String): Boolean {
        // Reports success as soon as the handler has been called, whatever the handler does with
        // the URI.
        val handler = DeepLinkHandler()
        val parsedUri: Uri = Uri.parse(url)
        handler.handleDeepLink(context, parsedUri)
        return true
    }

    private fun doOpenView(context: Context, string_val: String): Boolean {
        // The value is split by a pattern into a primary URI and an optional fallback; trailing
        // empty pieces are dropped, so a value ending in the separator keeps only the primary.
        val InAppUrl = string_val.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val intent = Intent(StringFog.decrypt(""))
        intent.data = Uri.parse(InAppUrl[0])
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If starting the primary URI throws, the fallback replaces it when present and the start
        // is retried; without a fallback the same URI is retried once more, and both exceptions
        // are printed only if that retry also fails.
        try {
            context.startActivity(intent)
            return true
        } catch (ex: Exception) {
            if (InAppUrl.size > 1) {
                val appurl = InAppUrl[1]
                intent.data = Uri.parse(appurl)
            }
            try {
                context.startActivity(intent)
                return true
            } catch (ex2: Exception) {
                ex2.printStackTrace()
                ex.printStackTrace()
                return false
            }
        }
    }

    /**
     * 直接启动google play 市场
     */
    private fun doOpenPlay(context: Context, url: String): Boolean {
        try {
            // The event is recorded before the store is opened, so it is counted even when opening
            // throws and false is returned.
            wwkk.dp().record(DPConst.FP_OPEN_PLAY)
            OtherUtils.startToStoreByUrl(context, url)
            return true
        } catch (e: Exception) {

        }

        return false
    }


    fun handleMessage(context: Context, remoteMessage: RemoteMessage?) {
        remoteMessage ?: return
        wwkk.log(TAG, StringFog.decrypt(""))

        //inside the map is the data of push
        val map: MutableMap<String, String>? = remoteMessage.data

        // 拦截
        if (map != null && !TextUtils.isEmpty(map[KEY_NOT_SHOW_ALIVE])) {
            // A non-empty value under KEY_NOT_SHOW_ALIVE suppresses the notification entirely;
            // only the intercept event is recorded.
            wwkk.dp().record(DPConst.FP_INTERCEPT_NOTIFICATION)
            return
        }

        // open app
        val packageName = context.packageName
        // Without a launch intent for this package there is nothing to open, so nothing is posted;
        // NEW_TASK with CLEAR_TASK makes the tap start the launch activity in a fresh task.
        var intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        map?.run {
            if (map.isNotEmpty()) {
                // Every data pair becomes a string extra, which is how handleIntent later finds
                // the action keys.
                map.forEach {
                    intent.putExtra(it.key, it.value)
                }
            }
        }

        if (wwkk.fpush().firebasePushAssist != null) {
            // An optional assist object may replace the intent before it is wrapped.
            intent = wwkk.fpush().firebasePushAssist!!.modifyNotificationIntent(intent)
        }

        val notificationId = getNotificationId()
        // The same unique id serves as request code and notification id, so PendingIntents for
        // different messages are not merged and each keeps its own extras; FLAG_ONE_SHOT lets it
        // fire once.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        var strImage: String? = null
        var strIcon: String? = null

        // Image and icon URLs come only from the data map, while title and body come only from the
        // notification payload.
        if (map != null) { //data模式
            strImage = map[KEY_LARGE_IMAGE]
            strIcon = map[KEY_LARGE_ICON]
        }
        var body: String? = null
        var title: String? = null

        val notification = remoteMessage.notification
        if (notification != null) { //notification模式
            title = notification.title
            body = notification.body
        }

        // A message with neither title nor body posts nothing.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) return

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


        // text
        var messageTitle = ""
        if (!TextUtils.isEmpty(title)) {
            messageTitle = title!!
        }

        var messageBody = ""
        if (!TextUtils.isEmpty(body)) {
            messageBody = body!!
        }

        var color = -1
        try {
            val appInfo =
                wwkk.app().packageManager.getApplicationInfo(
                    wwkk.app().packageName,
                    PackageManager.GET_META_DATA
                )
            if (appInfo != null && appInfo.metaData != null) {
                // icon
                if (icon == 0) {
                    // getInt returns 0 when the meta-data key is absent, which triggers the
                    // application icon fallback.
                    icon = appInfo.metaData.getInt(StringFog.decrypt(""))
                    if (icon == 0) {
                        icon = appInfo.icon
                    }
                }

                // color
                color = appInfo.metaData.getInt(StringFog.decrypt(""))
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }

        val channelId: String = NotificationChannelHelper.defaultChannelId
        val notificationBuilder = NotificationCompat.Builder(wwkk.app(), channelId)
        strIcon?.run {
            // Downloads on the calling thread; a failed download leaves the field null and the
            // large icon unset.
            FPushUtil.bitmapLargeIcon = getBitmapFromUrl(this)
            FPushUtil.bitmapLargeIcon?.run {
                notificationBuilder.setLargeIcon(this)
            }
        }

        strImage?.run {
            FPushUtil.bitmapLargeImage = getBitmapFromUrl(this)
            FPushUtil.bitmapLargeImage?.run {
                // The big picture style is applied only when decoding produced a bitmap.
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(
                        this
                    )
                )
            }
        }

        if (color != -1) {
            try {
                notificationBuilder.setColor(ContextCompat.getColor(context, color))
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }

        notificationBuilder.setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setSound(defaultSoundUri)
            .setSmallIcon(icon)
            .setAutoCancel(true)

        val build: Notification = notificationBuilder.build()
        // The shown event is recorded right after building, before notify is attempted.
        wwkk.dp().recordNoFireBase(DPConst.FIREBASE_NOTIFICATION_SHOW_FOREGROUND, 1)
        map?.run {
            if (wwkk.fpush().firebasePushAssist != null) {
                wwkk.fpush().firebasePushAssist!!.recordNotificationShowOnForeground(map)
            }
        }
        val notificationManager: NotificationManager? =
            context.getSystemService(StringFog.decrypt("")) as NotificationManager?
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationId, build)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        wwkk.dp().send()
        return
    }

    private fun doOpenUrl(url: String): Boolean {
        wwkk.log(TAG, StringFog.decrypt("")+url)
        try {
            // Any exception from opening is printed and true is still returned, so handleIntent
            // counts a URL as handled whenever one was present; the show-URL event is recorded
            // only when open returns normally.
            wwkk.webview().open(url)
            wwkk.dp().record(DPConst.FP_SHOW_URL)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    fun getBitmapFromUrl(url: String): Bitmap? {
        var bitmapResult: Bitmap? = null
        try {
            // Returns null when the URL is malformed, the connection is not HTTP (the cast
            // throws), the request fails, or the data cannot be decoded as an image.
            val urlConnection = URL(url).openConnection()
            (urlConnection as HttpURLConnection).run {
                doInput = true
                connect()
            }
            bitmapResult = BitmapFactory.decodeStream(urlConnection.inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmapResult
    }

    fun destory() {
        // Recycles both cached bitmaps; a null field makes the !! throw into the empty catch, so a
        // null image field also skips recycling the icon.
        try {
            // 释放内存
            if (!bitmapLargeImage!!.isRecycled) {
                FPushUtil.bitmapLargeImage!!.recycle()
            }
            if (!bitmapLargeIcon!!.isRecycled) {
                FPushUtil.bitmapLargeIcon!!.recycle()
            }
        }catch (e:Exception)
        {

        }
    }


}
