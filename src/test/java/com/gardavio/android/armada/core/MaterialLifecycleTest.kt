/*
 * Exercises the life of embedded, notification and strip materials after a normal start: expiry,
 * click and close reporting, show times, impression trackers, clickable-view rules and strip
 * refreshes. ImpressionTimeTracker is reached through getInstance, so each test uses its own space
 * numbers to keep its recorded times apart. Materials come from cmsMaterial, which stamps the
 * request time so that expiry counts from creation. The test that changes ConfigStore restores it
 * before returning.
 */
package com.gardavio.android.armada.core

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.TestUtility
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.cms.CmsNativeLoader
import com.gardavio.android.armada.impl.cms.CmsNativeMaterial
import com.gardavio.android.armada.loader.CappedLoader
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.startArmada
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MaterialLifecycleTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startArmada()
    }

    /** An embedded material as the capped loader builds it from a CMS native ad. */
    private fun cmsMaterial(space: Int, expireTime: Long = 0L): EmbeddedMaterialAd {
        // An expire time of 0 leaves the lifetime to the material's own default, as the first test
        // shows.
        return EmbeddedMaterialAd(AdConfig2(space), CmsNativeMaterial(NativeAd()), expireTime, 0).also {
            it.requestTime = TimeUtil.now()
        }
    }

    @Test
    fun aMaterialExpiresAfterItsImplDefaultUnlessItsLoaderGaveATime() {
        val byDefault = cmsMaterial(31)
        assertFalse(byDefault.isExpired())
        // The default is 15 minutes, so just after creation between 14 and 15 minutes remain. Once
        // the request is moved 16 minutes back, the material is expired and the remaining time is
        // 0 rather than negative.
        assertTrue(byDefault.remainingValidTime in 14 * 60_000L..15 * 60_000L)
        byDefault.requestTime = TimeUtil.now() - 16 * 60_000L
        assertTrue(byDefault.isExpired())
        assertEquals(0L, byDefault.remainingValidTime)

        // A loader-given time of 1 s takes the place of the default, so a request 2 s old is
        // already expired.
        val given = cmsMaterial(31, expireTime = 1_000L)
        given.requestTime = TimeUtil.now() - 2_000L
        assertTrue(given.isExpired())
    }

    @Test
    fun clicksOnTheBoundViewReachTheListenerAndCloseIsReportedOnceUntilDestroy() {
        val ad = cmsMaterial(32)
        var clicks = 0
        var closes = 0
        ad.setOnMaterialClickListener(OnMaterialClickListener { clicks++ })
        ad.setOnMaterialCloseListener(OnMaterialCloseListener { closes++ })
        val view = View(app)
        ad.registerClickView(app, view)

        view.performClick()
        view.performClick()
        assertEquals(2, clicks)
        // A click also stamps a click time under the space and the material's type.
        assertTrue(ImpressionTimeTracker.getInstance().getClickTime(32, ad.materialType) > 0L)

        // The impl reports close twice, but the listener hears it once.
        ad.impl.onClose()
        ad.impl.onClose()
        assertEquals(1, closes)

        ad.destroy()
        // After destroy, clicks on the view no longer reach the listener, so the count stays at 2.
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun aMaterialTakesEitherClickTypeAndItsImpressionRecordItsOwnRetryCount() {
        val ad = cmsMaterial(34)
        // Both click types are taken without error.
        ad.setClickType(1)
        ad.setClickType(2)
        ad.retryCount = 2
        // The impression observer's record copies the material's retry count when the observer is
        // created.
        ad.createImpressionObserver()
        assertEquals(2, ad.impressionObserver!!.record.retryCount)
        ad.destroy()
    }

    @Test
    fun showTimesAreKeptPerSpaceAndTypeAndTheLastShowIsTheLatestOfAnyType() {
        val tracker = ImpressionTimeTracker.getInstance()
        assertEquals(0L, tracker.getLastShowTime(33))
        var notified = 0
        // A notification material whose impl reports type 10 and counts how often the show reaches
        // it.
        val notification = NotificationMaterial(AdConfig2(33), object : NotificationMaterialImpl() {
            override fun showAsNotification() { notified++ }
            override fun getMaterialType() = 10
            override fun destroy() {}
        }, 0L, 0)
        notification.showAsNotification()
        assertEquals(1, notified)
        val shownAt = tracker.getShowTime(33, 10)
        assertTrue(shownAt > 0L)
        assertEquals(0L, tracker.getShowTime(33, 9))

        // The pause makes the later show time strictly greater than the first.
        Thread.sleep(5)
        // A CMS material's show records type 9. The space's last show time becomes that value,
        // while the type 10 time stays as it was.
        cmsMaterial(33).onShown()
        assertTrue(tracker.getShowTime(33, 9) > shownAt)
        assertEquals(tracker.getShowTime(33, 9), tracker.getLastShowTime(33))
        assertEquals(shownAt, tracker.getShowTime(33, 10))
    }

    @Test
    fun theTrackerOfASpaceTakesTheFirstImpressionAndIsSentOnceWhenOptionalUsageIsOn() {
        val collector = TestCollector()
        // The start is repeated with a collector the test can read and a utility that delegates to
        // TestUtility but turns optional usage on.
        startArmada(collector, object : IUtility by TestUtility() {
            override fun optionalUsageEnabled() = true
        })
        // The tracker for space 38 sends under its data path, so the collector should see the key
        // enter.
        val tracker = MaterialTracker().also {
            it.setMaterialSpace(38)
            it.setDataPath("enter")
        }
        cmsMaterial(38).onShown()
        assertTrue(tracker.impressionTime > 0L)
        assertTrue(tracker.sent)
        // A second impression of the space neither replaces the first nor sends again, leaving one
        // enter event.
        cmsMaterial(38).onShown()
        assertEquals(1, collector.events.count { it == "enter" })
    }

    @Test
    fun clickableViewsFollowThePlacementThenTheTypeThenTheSpaceSetting() {
        val manager = ArmadaManager.getInstance()
        manager.createEmbeddedSource(34, 1)
        val registry = manager.findAdsSource(34)!!.callbackHub
        val loader = CappedLoader(AdConfig2(34), CmsNativeLoader(66, "p1"), "p1", 0)
        val ad = cmsMaterial(34)

        // nothing set: every view is clickable
        registry.applyElements(loader, ad)
        assertTrue(ad.isCanClickAllView)
        assertTrue(ad.reportExposed.isEmpty())

        // A space-wide setting that makes only the CTA clickable.
        manager.setClickableView(34, listOf(MtrVElm.CTA), false)
        registry.applyElements(loader, ad)
        assertFalse(ad.isCanClickAllView)
        assertEquals(listOf(MtrVElm.CTA), ad.reportExposed)

        // A setting for the loader's type name overrides the space-wide one.
        manager.setClickableView(34, loader.loaderType2.typeName, listOf(MtrVElm.TT), false)
        registry.applyElements(loader, ad)
        assertEquals(listOf(MtrVElm.TT), ad.reportExposed)

        // an empty list of a non-custom group means every element
        registry.setGroupForKey(loader, emptyList(), false)
        registry.applyElements(loader, ad)
        assertEquals(MtrVElm.values().toList(), ad.reportExposed)

        // Setting clickable views for a space that was never created throws IllegalStateException.
        var failed = false
        try {
            manager.setClickableView(9_999, listOf(MtrVElm.CTA), false)
        } catch (e: IllegalStateException) {
            failed = true
        }
        assertTrue(failed)
    }

    @Test
    fun aLocalMultiClickRegionOverridesTheClickableViewsOfEveryEmbeddedMaterial() {
        val ad = cmsMaterial(37)
        // The material's own element list is TT only.
        ad.onElementsLoaded(listOf(MtrVElm.TT), false)
        try {
            Armada().getTestArmadaConfig().supportMultiClickRegion(listOf(MtrVElm.CTA, MtrVElm.IC))
            assertEquals(listOf(MtrVElm.CTA, MtrVElm.IC), ad.reportExposed)
        } finally {
            // ConfigStore holds these values across tests, so the region is turned off and the
            // full element list restored in finally. Afterwards the material reports its own TT
            // again.
            ConfigStore.multiClickRegion = false
            ConfigStore.multiClickElements = MtrVElm.values().toList()
        }
        assertEquals(listOf(MtrVElm.TT), ad.reportExposed)
    }

    /**
     * A strip impl that adds its banner only when told to succeed and counts resume calls.
     */
    private class TestStrip(private val succeeds: Boolean) : StripMaterialImpl() {
        val banner = View(RuntimeEnvironment.getApplication())
        var resumed = 0
        override fun addStrip(container: ViewGroup): Boolean {
            if (succeeds) container.addView(banner)
            return succeeds
        }
        override fun getAdView(): View = banner
        override fun resume() { resumed++ }
        override fun pause() {}
        override fun getMaterialType() = 7
        override fun destroy() {}
    }

    @Test
    fun aStripIsAddedToItsContainerForwardsRefreshesAndCountsAsShownOnlyWhenAdded() {
        val impl = TestStrip(true)
        val strip = StripMaterial2(AdConfig2(35), impl, 0L, 0)
        val events = mutableListOf<String>()
        strip.setRefreshListener(object : StripRefreshListener {
            override fun onStripLoaded() { events.add("loaded") }
            override fun onStripFailed(error: String) { events.add("failed $error") }
        })
        val container = FrameLayout(app)
        strip.addStrip(container)
        assertSame(container, impl.banner.parent)
        // Adding the strip records a show time under space 35 and type 7.
        assertTrue(ImpressionTimeTracker.getInstance().getShowTime(35, 7) > 0L)
        strip.resume()
        assertEquals(1, impl.resumed)

        // Refresh results from the impl reach the listener in order, and isRefreshSuccess follows
        // the latest one.
        impl.onStripFailed("x")
        assertFalse(strip.isRefreshSuccess())
        impl.onStripLoaded()
        assertTrue(strip.isRefreshSuccess())
        assertEquals(listOf("failed x", "loaded"), events)
        strip.destroy()

        val refused = StripMaterial2(AdConfig2(36), TestStrip(false), 0L, 0)
        refused.addStrip(FrameLayout(app))
        // A strip the impl refused to add records no show time.
        assertEquals(0L, ImpressionTimeTracker.getInstance().getShowTime(36, 7))
        refused.destroy()
        // Drains the main looper before the test ends.
        ShadowLooper.idleMainLooper()
    }
}
