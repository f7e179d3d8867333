/*
 * Drives the ImpressionTracker singleton with Robolectric activity lifecycles. It checks how an
 * ImpressionStats record follows the tracker's states through ImpressionUpdater.applyEvent. Each
 * test registers one observer. stop() removes it and tears down every built activity, newest
 * first, so the singleton keeps no observer or live activity for the next test.
 */
package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.content.Intent
import com.gardavio.android.armada.sdk.MemorySettings
import com.gardavio.android.armada.startArmada
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
class ImpressionTrackerTest {
    /**
     * Only the latest observer is kept, which holds because each test adds at most one.
     */
    private var observer: Observer? = null
    private val activities = mutableListOf<ActivityController<Activity>>()

    @Before
    fun start() {
        startArmada(settings = MemorySettings().settings)
    }

    @After
    fun stop() {
        observer?.let { ImpressionTracker.getInstance().deleteObserver(it) }
        // Reversed so later activities finish before the ones beneath them.
        activities.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * Each built activity is listed for teardown before it is set up.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).also { activities.add(it) }

    /** Observes the tracker as a material does, applying each new state to its record for the activity [hash]. */
    private fun follow(record: ImpressionStats, hash: Int) {
        // The hash ties the record to one activity, here its hashCode.
        val o = Observer { _, state ->
            ImpressionStats.ImpressionUpdater.applyEvent(record, state as ImpressionTracker.State, hash)
        }
        observer = o
        ImpressionTracker.getInstance().addObserver(o)
    }

    @Test
    fun aRecordIsOnWhileItsActivityLeadsAndOffOnceAnotherComesForward() {
        val shown = activity()
        val record = ImpressionStats()
        follow(record, shown.get().hashCode())

        shown.setup()
        // setup() runs create, start and resume, and the record turns ON.
        assertEquals(ImpressionStats.ON, record.placementState)
        shown.pause()
        // Pausing alone keeps the record ON; only another activity coming forward turns it OFF.
        assertEquals(ImpressionStats.ON, record.placementState)
        activity().setup()
        assertEquals(ImpressionStats.OFF, record.placementState)
    }

    @Test
    fun theShownTimeCountsEachReturnOfTheActivityAndStopsWhileItIsPaused() {
        val shown = activity()
        val record = ImpressionStats()
        follow(record, shown.get().hashCode())

        shown.setup()
        shown.pause()
        // Total time is frozen while paused: 20 ms later it is unchanged.
        val paused = record.sourceTimer.totalTime
        Thread.sleep(20)
        assertEquals(paused, record.sourceTimer.totalTime)
        // The first showing is not counted as a return.
        assertEquals(0, record.sourceTimer.count)

        shown.resume()
        Thread.sleep(20)
        assertEquals(1, record.sourceTimer.count)
        // After resume, the return is counted and at least the 20 ms slept is added.
        assertTrue(record.sourceTimer.totalTime >= paused + 20)
    }

    @Test
    fun aResumedActivityIsReportedWithTheExtraOfItsIntent() {
        var extra: String? = null
        val o = Observer { _, state -> extra = (state as ImpressionTracker.State).intentExtra }
        observer = o
        ImpressionTracker.getInstance().addObserver(o)
        // The activity is launched with an intent that carries the string the assertion expects.
        Robolectric.buildActivity(Activity::class.java, Intent().putExtra("", "key-1")).also { activities.add(it) }.setup()
        assertEquals("key-1", extra)
    }
}
