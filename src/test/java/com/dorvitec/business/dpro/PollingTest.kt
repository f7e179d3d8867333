/*
 * Checks that app start launches the polling service and that polling reaches the host's
 * IWKBasePolling through the main-process service's binder. Before each case, the host config is
 * replaced with a DefaultBconfig delegate whose polling object records every call in calls. The
 * first case binds the polling service to a real ProcessMainService binder and waits on both the
 * looper and the wall clock, because polling runs on a thread of its own.
 */
package com.dorvitec.business.dpro

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.dorvitec.business.IProcessMain
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class PollingTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the polling thread adds to this list while the test thread reads it.
     */
    private val calls = Collections.synchronizedList(ArrayList<String>())

    @Before
    fun hostPolling() {
        // Kotlin delegation keeps every other IBConfig member from DefaultBconfig and overrides
        // only the polling provider.
        wwkk.Ext.ibConfig = object : IBConfig by DefaultBconfig() {
            override fun getWkBasePolling(): IWKBasePolling = object : IWKBasePolling {
                override fun pollingAction() {
                    calls.add("poll")
                }

                override fun pollingActionByDay(strict: Boolean) {
                    calls.add("day:$strict")
                }
            }
        }
    }

    @Test
    fun appStartsThePollingServiceWhichPollsTheMainProcess() {
        val started = shadowOf(app).nextStartedService
        assertEquals(WKBasePollingService::class.java.name, started.component!!.className)

        val binder = Robolectric.buildService(ProcessMainService::class.java).create().get().onBind(Intent())
        // Makes bindService for ProcessMainService return this binder, so the polling service
        // talks to a real main-process service inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ProcessMainService::class.java), binder)
        Robolectric.buildService(WKBasePollingService::class.java, started).create()
        // the polling runs every 3 s on its own thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val deadline = System.currentTimeMillis() + 5000
        while (!calls.contains("poll") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(calls.contains("poll"))
    }

    @Test
    fun everyPollReachesTheHostAndTheDailyActionRunsOncePerDay() {
        val binder = Robolectric.buildService(ProcessMainService::class.java).create().get().onBind(Intent())
        val main = IProcessMain.Stub.asInterface(binder)
        main.pollingAction()
        main.pollingAction()
        assertEquals(2, calls.count { it == "poll" })
        // Two polls give only one strict daily call: pollingAction reaches the host every time,
        // while the daily action is kept to once per day.
        assertEquals(1, calls.count { it == "day:true" })
    }
}
