/*
 * Checks that a shown StripMaterial2 reports to the data collector each change in how much of its
 * banner later views cover. Coverage is measured as the main looper advances, and tracking ends
 * with one summary. BannerStrip is a minimal StripMaterialImpl that puts a fixed 200x100 view into
 * the container. aSecondLater advances the looper one second and returns how many events arrived.
 * The second test swaps ArmadaManager.sDataCollect to catch the summary of a tracker stopped as
 * soon as it is made.
 */
package com.gardavio.android.armada.utility

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.startArmada
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VisibilityTrackingTest {

    /**
     * Started as the armada's collector in setUp; its events list is what the counts read.
     */
    private val collector = TestCollector()

    @Before
    fun setUp() {
        startArmada(collector)
    }

    private class BannerStrip(private val banner: View) : StripMaterialImpl() {
        override fun addStrip(container: ViewGroup): Boolean {
            // Same size as the container, so a 100x100 cover hides exactly half.
            container.addView(banner, FrameLayout.LayoutParams(200, 100))
            return true
        }
        override fun getAdView(): View = banner
        override fun resume() {}
        override fun pause() {}
        override fun getMaterialType() = 7
        override fun destroy() {}
    }

    private fun aSecondLater(): Int {
        val before = collector.events.size
        // Runs the main-looper tasks due within the next second and no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        return collector.events.size - before
    }

    @Test
    fun aShownStripReportsEachChangeOfHowMuchOfItAVisibleLaterViewCovers() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = page.get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val container = FrameLayout(activity)
        root.addView(container, FrameLayout.LayoutParams(200, 100))
        val strip = StripMaterial2(AdConfig2(81), BannerStrip(View(activity)), 0L, 0)
        // Adding the strip shows the banner and starts tracking it.
        strip.addStrip(container)
        // past the impression report, two seconds after the show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))

        // fully visible: nothing changes, nothing is reported
        assertEquals(0, aSecondLater())

        // a view later in the layout covers the left half
        val cover = View(activity)
        root.addView(cover, FrameLayout.LayoutParams(100, 100))
        assertEquals(1, aSecondLater())
        // One report for the change to half covered, then none while it stays so.
        assertEquals(0, aSecondLater())

        // a transparent view covers nothing
        cover.alpha = 0f
        // With alpha 0 the banner is fully visible again, which is one change.
        assertEquals(1, aSecondLater())

        // a view earlier in the layout lies beneath and covers nothing
        root.removeView(cover)
        cover.alpha = 1f
        // Index 0 draws the cover before the container, beneath it, so visibility stays full and
        // nothing is reported.
        root.addView(cover, 0, FrameLayout.LayoutParams(100, 100))
        assertEquals(0, aSecondLater())

        // destroying the strip stops the tracking with a summary
        val before = collector.events.size
        strip.destroy()
        // destroy() emits exactly one summary event at once, and no later per-second reports
        // follow.
        assertEquals(before + 1, collector.events.size)
        assertEquals(0, aSecondLater())
        // Tears down the activity so it does not outlive the test.
        page.pause().stop().destroy()
    }

    @Test
    fun aTrackerStoppedBeforeItStartedReportsNoVisibleTime() {
        var summary: Map<String, Any>? = null
        // Every call is forwarded to the collector except recordInternalData, which keeps its
        // params.
        ArmadaManager.sDataCollect = object : IArmadaDataCollector by collector {
            override fun recordInternalData(key: String, params: MutableMap<String, Any>) { summary = params }
        }
        val strip = StripMaterial2(AdConfig2(81), BannerStrip(View(Robolectric.buildActivity(Activity::class.java).get())), 0L, 0)
        // Stopped right after creation, before any tracking ran.
        ViewVisibilityTracker.create(strip).stopTracking()
        // the summary's keys read alike in this build, so it holds only the visible time, put last
        assertEquals(0L, summary!!.values.last())
    }
}
