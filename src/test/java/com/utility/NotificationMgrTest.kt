/*
 * Checks NotificationMgr inside the full application. A daily NotificationWork is scheduled as
 * unique work, run by hand, and posts its notification. A click on it opens LaunchActivity, and a
 * remote click is accepted only with a message id. appEnterStatus and appEnterTypeArg are static,
 * so the tests that check them first reset the status to NORMAL.
 */
package com.utility

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.`fun`.pocket.games.LaunchActivity
import com.`fun`.pocket.games.R
import com.gardavio.android.armada.loader.LoaderRuns
import com.utility.push.notification.NotificationMgr
import com.utility.push.notification.NotificationWork
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class NotificationMgrTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * daily_id is the unique work name queried below, 77 is the notification id looked up, and
     * daily_type comes back as appEnterTypeArg.
     */
    private val work = NotificationWork("daily", "daily_id", 9, 30, R.string.app_name, R.string.app_name, 77, "daily_type")

    @Test
    fun scheduledDailyWorkReplacesTheLastAndPostsItsNotificationWhenDue() {
        // WorkManager starts from the manifest's androidx.startup provider, which the system creates before the app
        // and Robolectric only when its authority is first asked for
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
        NotificationMgr.schedule(app, work)
        // Scheduling again replaces the first work, which leaves one work not cancelled.
        NotificationMgr.schedule(app, work)
        val infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_id").get()
        // single throws unless exactly one work info is not cancelled.
        val enqueued = infos.single { it.state != WorkInfo.State.CANCELLED }
        assertEquals(WorkInfo.State.ENQUEUED, enqueued.state)

        // its delay is met: WorkManager runs the worker (as work-testing's TestDriver has it do)
        WorkManagerImpl.getInstance(app).startWork(StartStopToken(WorkGenerationalId(enqueued.id.toString(), 0)))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The worker runs off the test thread, so the test waits until notification 77 is posted.
        LoaderRuns.idleUntil { shadowOf(nm).getNotification(77) != null }
        assertEquals(app.getString(R.string.app_name), shadowOf(shadowOf(nm).getNotification(77)).contentTitle)
    }

    @Test
    fun shownNotificationClickOpensTheLaunchScreenAndEntersAsLocal() {
        NotificationMgr.appEnterStatus = NotificationMgr.NORMAL
        NotificationMgr.showNotification(app, work)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(nm).getNotification(77)
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).contentTitle)
        // The intent the content PendingIntent was built from, so the test can launch exactly what
        // a click would.
        val click = shadowOf(posted.contentIntent).savedIntent
        assertEquals(LaunchActivity::class.java.name, click.component!!.className)

        // create() alone makes LaunchActivity read the click intent.
        Robolectric.buildActivity(LaunchActivity::class.java, click).create()
        assertEquals(NotificationMgr.FROM_LOCAL_NOTI, NotificationMgr.appEnterStatus)
        assertEquals("daily_type", NotificationMgr.appEnterTypeArg)
    }

    @Test
    fun remoteClickNeedsMessageId() {
        NotificationMgr.appEnterStatus = NotificationMgr.NORMAL
        var called = 0
        NotificationMgr.handleNotificationClickEvent(app, Intent().putExtra("NOTIFICATION_TYPE", "r")) { called++ }
        NotificationMgr.handleNotificationClickEvent(app, null) { called++ }
        // Without google.message_id, or with no intent, the status stays NORMAL.
        assertEquals(NotificationMgr.NORMAL, NotificationMgr.appEnterStatus)
        // Neither call ran its callback.
        assertEquals(0, called)

        NotificationMgr.handleNotificationClickEvent(
            app, Intent().putExtra("google.message_id", "m").putExtra("NOTIFICATION_TYPE", "r")
        ) { called++ }
        assertEquals(NotificationMgr.FROM_REMOTE_NOTI, NotificationMgr.appEnterStatus)
        assertEquals("r", NotificationMgr.appEnterTypeArg)
        // With a message id, the status becomes remote, the type comes from NOTIFICATION_TYPE and
        // the callback runs once.
        assertEquals(1, called)
    }
}
