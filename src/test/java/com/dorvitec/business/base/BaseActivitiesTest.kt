/*
 * Exercises the base activity classes through small subclasses that count their hook calls. The
 * cases cover intent handling on a push activity, the launch screen's minimum wait with and
 * without the enter-skip screen, and back on the main screen. Timing runs on Robolectric's paused
 * main looper through idle, except for the enter-skip count-down, which the test waits for in real
 * time. The back case swaps in a recording DPManager proxy before it builds the activity.
 */
package com.dorvitec.business.base

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class BaseActivitiesTest {

    /**
     * Keeps each intent given to handleIntent and counts shouldFinish calls. The test expects the
     * first intent and one finish request from create; newIntent only adds to the list.
     */
    class PushActivity : WKBaseActivity(), Handleable {
        val handled = ArrayList<Intent>()
        var finishRequests = 0
        override fun handleIntent(intent: Intent): Boolean {
            handled.add(intent)
            return true
        }

        override fun shouldFinish() {
            finishRequests++
        }
    }

    /**
     * With both enter materials off, the launch screen should call enterMaterialDisableMinTimeOut
     * once the minimum time has passed.
     */
    class NoEnterLaunchActivity : WKBaseLaunchActivity() {
        var disabledTimeOuts = 0
        override val isEnterMaterialMaterialEnable = false
        override val isEnterSkipMaterialEnable = false
        override fun enterMaterialDisableMinTimeOut() {
            disabledTimeOuts++
        }
    }

    class SkipLaunchActivity : WKBaseLaunchActivity() {
        var skipFinishes = 0
        override val isEnterMaterialMaterialEnable = false
        override val isEnterSkipMaterialEnable = true
        override fun onEnterSkipFinish() {
            skipFinishes++
        }
    }

    /**
     * Enter material is off and exit material is on, so back takes the exit path. With no cached
     * exit material, the activity just finishes.
     */
    class Main : WKBaseMainBaseActivity() {
        override fun isEnterMaterialEnable() = false
        override fun isExitMaterialEnable() = true
    }

    /**
     * Moves the main looper's clock forward by the given time and runs whatever falls due, so
     * delayed posts fire without real waiting.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun handleableActivityHandsEachIntentToTheHostAndFinishesOnlyOnCreate() {
        val first = Intent("first")
        val controller = Robolectric.buildActivity(PushActivity::class.java, first).setup()
        val activity = controller.get()
        assertEquals(listOf(first), activity.handled)
        assertEquals(1, activity.finishRequests)

        val second = Intent("second")
        controller.newIntent(second)
        assertEquals("second", activity.handled.last().action)
        assertEquals(1, activity.finishRequests)
    }

    @Test
    fun launchWithoutEnterMaterialGoesOnAfterTheMinimumTimeAndWaitsWhilePaused() {
        val controller = Robolectric.buildActivity(NoEnterLaunchActivity::class.java).setup()
        val activity = controller.get()
        // No call after 1900 ms and one call after 2100 ms put the minimum time between those two
        // values.
        idle(1900)
        assertEquals(0, activity.disabledTimeOuts)
        idle(200)
        assertEquals(1, activity.disabledTimeOuts)

        // Paused before the time runs out, the activity makes no call even after 2500 ms. After
        // resume, 1100 ms is enough, so the wait does not start over from the full minimum.
        val paused = Robolectric.buildActivity(NoEnterLaunchActivity::class.java).setup().pause()
        idle(2500)
        assertEquals(0, paused.get().disabledTimeOuts)
        paused.resume()
        idle(1100)
        assertEquals(1, paused.get().disabledTimeOuts)
    }

    @Test
    fun theEnterSkipScreenGoesOnOnceThoughTheMinimumTimeEndsAfterIt() {
        val activity = Robolectric.buildActivity(SkipLaunchActivity::class.java).setup().get()
        // the count-down runs on a timer of its own, in real time
        val deadline = System.currentTimeMillis() + 8000
        // Each turn idles the main looper so posts from the timer thread can run. The eight-second
        // deadline keeps a count-down that never ends from hanging the test.
        while (activity.skipFinishes == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, activity.skipFinishes)
        // Running past the minimum time afterwards must not call onEnterSkipFinish a second time.
        idle(2100)
        assertEquals(1, activity.skipFinishes)
    }

    @Test
    fun backOnTheMainScreenRecordsTheExitAndWithoutCachedMaterialJustCloses() {
        val names = ArrayList<Any?>()
        // A dynamic proxy implements DPManager: each record call adds its first argument to names,
        // and every method returns null.
        wwkk.Ext.setDPManager(Proxy.newProxyInstance(DPManager::class.java.classLoader, arrayOf(DPManager::class.java)) { _, m, args ->
            if (m.name == "record") names.add(args?.get(0))
            null
        } as DPManager)
        val activity = Robolectric.buildActivity(Main::class.java).setup().get()
        // Clears the activity that launching started and the names that creation recorded, so the
        // checks below see only what back does.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        names.clear()
        activity.onBackPressed()
        assertTrue(names.contains(DPConst.APP_EXIT))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
