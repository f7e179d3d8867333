/*
 * Checks the resume material: stopping the main activity requests material 1003, and the page
 * shown before it runs a count-down on RxJava schedulers. The count-down case swaps the
 * computation scheduler for a TestScheduler and the main-thread scheduler for trampoline. Time
 * then moves only through advanceTimeBy, and callbacks run on the test thread. The finally block
 * resets both plugins and clears the listener, since these are global state that later tests would
 * otherwise inherit.
 */
package com.dorvitec.business.func

import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.R
import com.dorvitec.business.func.material.CountDownListener
import com.dorvitec.business.func.material.resume.WKBaseResumePreActivity
import com.dorvitec.business.wwkk
import com.`fun`.pocket.games.MainActivity
import com.gardavio.android.armada.api.MtrErCd
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** A class of its own: the resume material watches the activities of the first application it meets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class ResumeMaterialTest {

    @Test
    fun goingToTheBackgroundRequestsTheResumeMaterialAndItsPrePageOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause().stop()
        // the resume material (1003) is requested; with no network the armada refuses it
        assertEquals(MtrErCd.NT, Fluyt.getArmadaManager().getMaterialErrorCode(1003))
        // the page before the resume material takes the host's fragment provider, which gives none
        val pre = Robolectric.buildActivity(WKBaseResumePreActivity::class.java).setup().get()
        // An empty fl_container shows that no fragment was added.
        assertEquals(0, pre.findViewById<ViewGroup>(R.id.fl_container).childCount)
    }

    @Test
    fun thePrePageCountDownGoesOnFromWhereAPauseLeftIt() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val heard = mutableListOf<Long>()
        wwkk.material().resume().countDownListener = object : CountDownListener {
            override fun onCountDown(millis: Long) {
                heard.add(millis)
            }
        }
        try {
            val pre = Robolectric.buildActivity(WKBaseResumePreActivity::class.java).setup()
            clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
            pre.pause().resume()
            clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
            // Ticks at 0, 1000 and 2000 ms over 3000 ms of scheduler time, split by a pause, show
            // that the count-down neither restarted nor lost the time before the pause.
            assertEquals(listOf(0L, 1000L, 2000L), heard)
            // 200 ms more finishes the page, so the count-down ends between 3000 and 3200 ms of
            // scheduler time.
            clock.advanceTimeBy(200, TimeUnit.MILLISECONDS)
            assertTrue(pre.get().isFinishing)
        } finally {
            wwkk.material().resume().countDownListener = null
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
    }
}
