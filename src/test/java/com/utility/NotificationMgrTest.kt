package com.utility

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.`fun`.pocket.games.R
import com.utility.push.notification.NotificationMgr
import com.utility.push.notification.NotificationWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class NotificationMgrTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val work = NotificationWork("daily", "daily_id", 9, 30, R.string.app_name, R.string.app_name, 77, "daily_type")

    @Test
    fun scheduleEnqueuesOneDailyWorkReplacingTheLast() {
        WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        NotificationMgr.schedule(app, work)
        NotificationMgr.schedule(app, work)
        val states = WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_id").get().map { it.state }
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states.filter { it != WorkInfo.State.CANCELLED })
        assertTrue(states.size <= 2)
    }

    @Test
    fun shownNotificationClickEntersAsLocal() {
        NotificationMgr.showNotification(app, work)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(nm).getNotification(77)
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).contentTitle)
        val click = shadowOf(posted.contentIntent).savedIntent

        var called = 0
        NotificationMgr.handleNotificationClickEvent(app, click) { called++ }
        assertEquals(NotificationMgr.FROM_LOCAL_NOTI, NotificationMgr.appEnterStatus)
        assertEquals("daily_type", NotificationMgr.appEnterTypeArg)
        assertEquals(1, called)
    }

    @Test
    fun remoteClickNeedsMessageId() {
        NotificationMgr.appEnterStatus = NotificationMgr.NORMAL
        var called = 0
        NotificationMgr.handleNotificationClickEvent(app, Intent().putExtra("NOTIFICATION_TYPE", "r")) { called++ }
        NotificationMgr.handleNotificationClickEvent(app, null) { called++ }
        assertEquals(NotificationMgr.NORMAL, NotificationMgr.appEnterStatus)
        assertEquals(0, called)

        NotificationMgr.handleNotificationClickEvent(
            app, Intent().putExtra("google.message_id", "m").putExtra("NOTIFICATION_TYPE", "r")
        ) { called++ }
        assertEquals(NotificationMgr.FROM_REMOTE_NOTI, NotificationMgr.appEnterStatus)
        assertEquals("r", NotificationMgr.appEnterTypeArg)
        assertEquals(1, called)
    }
}
