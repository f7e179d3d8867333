/*
 * Schedules and shows local notifications, and handles taps on them. schedule enqueues one unique
 * WorkManager request per work.id, delayed until the work's next hour and minute, and passes the
 * work name to NotificationWorker. showNotification posts on "local_channel" with a tap intent
 * that reopens the launcher activity and carries extras marking it as local.
 * handleNotificationClickEvent reads those extras, records the click and sets the shared
 * appEnterStatus and appEnterTypeArg. It passes intents without those extras to PushMgr.
 */
package com.utility.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.`fun`.pocket.games.R
import com.utility.push.PushMgr
import com.utility.push.record.RecordUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

object NotificationMgr {
    private const val EXTRA_IS_LOCAL_NOTIFICATION = "IS_LOCAL_NOTIFICATION"
    private const val EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
    const val NORMAL = 1
    const val FROM_REMOTE_NOTI = 2
    const val FROM_LOCAL_NOTI = 3
    /**
     * Set to FROM_LOCAL_NOTI on a local tap; nothing here resets it to NORMAL.
     */
    var appEnterStatus = NORMAL
    var appEnterTypeArg = ""

    fun scheduleAll(appContext: Context) {
    }

    /**
     * When true, getDelayTime logs the computed target time.
     */
    var debug = false

    fun schedule(appContext: Context, work: NotificationWork) {
        val params = workDataOf(
            "work_name" to work.name()
        )
        val request = OneTimeWorkRequestBuilder<NotificationWorker>()
            .setInitialDelay(getDelayTime(work.hour, work.minute), TimeUnit.MILLISECONDS)
            .setInputData(params)
            .build()
        // REPLACE cancels any pending request with the same work.id, so rescheduling a work keeps
        // only its latest delay.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(work.id, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * 处理点击事件
     */
    fun handleNotificationClickEvent(context: Context, intent: Intent?, function: (() -> Unit)? = null) {
        // A null intent returns without calling function.
        intent ?: return
        if (intent.getBooleanExtra(EXTRA_IS_LOCAL_NOTIFICATION, false)) { //点击通知
            val notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE)
            RecordUtils.recordNotification(notificationType, "normal", "click")
            // Records the click twice: once with source and action labels, once with the type
            // alone.
            RecordUtils.recordNotification(notificationType)

            appEnterStatus = FROM_LOCAL_NOTI
            appEnterTypeArg = notificationType.orEmpty()
            function?.invoke()
        } else {
            PushMgr.ins.handleNotificationClickEvent(context, intent) {
                function?.invoke()
            }
        }
    }

    fun showNotification(appContext: Context, work: NotificationWork, ongoing: Boolean = false) {
        // On Android O and later the channel must exist before notify, or nothing is shown;
        // repeating the call with the same id does not create a duplicate.
        checkNotificationChannel(appContext)
        val title = appContext.getString(work.titleRes)
        val content = appContext.getString(work.bodyRes)
        // An ongoing notification cannot be swiped away and is not auto-cancelled on tap;
        // otherwise a tap dismisses it.
        val builder = NotificationCompat.Builder(appContext, "local_channel")
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(ContextCompat.getColor(appContext, R.color.push_color))
            .setContentIntent(getContentIntent(appContext, work))
            .setOngoing(ongoing) //常驻通知栏，不可滑动删除
            .setAutoCancel(!ongoing)
        (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
            work.notificationId,
            builder.build()
        )
        RecordUtils.recordNotification(work.type, "normal", "show")
    }

    private fun getContentIntent(context: Context, work: NotificationWork): PendingIntent? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply {
                // Assigning flags drops any flags the launch intent already had; NEW_TASK is
                // needed to start an activity from a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_IS_LOCAL_NOTIFICATION, true)
                putExtra(EXTRA_NOTIFICATION_TYPE, work.type)
            }
        return when (intent != null) {
            // The notificationId request code keeps one PendingIntent per work, and
            // FLAG_UPDATE_CURRENT swaps in the newest extras; without a launch intent the
            // notification gets no tap action.
            true -> PendingIntent.getActivity(
                context,
                work.notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            else -> null
        }
    }

    private fun checkNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(
                NotificationChannel(
                    "local_channel",
                    "everyday",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    /**
     * Targets today's hour:minute:00 in local time, or the same time tomorrow if that has passed
     * or is now; e.g. at 21:00 with a work time of 20:30, the delay is about 23.5 hours.
     */
    private fun getDelayTime(hour: Int, minute: Int): Long {
        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        val now = System.currentTimeMillis()
        if (target.timeInMillis <= now) {
            target.add(Calendar.DAY_OF_MONTH, 1) //增加一天
        }
        if (debug) {
            Log.v(
                "NotificationMgr",
                "notification_time:" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    target.timeInMillis
                )
            )
        }
        // Reads the clock again, so the result can be a few milliseconds below the gap checked
        // above.
        return target.timeInMillis - System.currentTimeMillis()
    }

    fun prepareFullKennelNotification() {
    }

    fun cleanFullKennelNotification() {
    }

}
