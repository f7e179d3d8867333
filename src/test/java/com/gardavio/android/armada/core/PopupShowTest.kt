/*
 * Covers how popup, incentive and embedded materials are shown. Popup and incentive shows depend
 * on whether an activity is in front, which the tests control by moving a Robolectric page through
 * its lifecycle. The fakes record how often the network side was asked. An embedded material shown
 * as a popup goes to a display installed through Armada, and tearDown clears
 * ArmadaManager.sPopupDisplay after each test.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.Context
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.impl.cms.CmsNativeMaterial
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.startArmada
import com.gardavio.android.armada.utility.TimeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PopupShowTest {

    @Before
    fun setUp() {
        startArmada()
    }

    @After
    fun tearDown() {
        // sPopupDisplay is static, so clearing it keeps a display set by one test from being used
        // by the next.
        ArmadaManager.sPopupDisplay = null
    }

    /**
     * Facebook's interstitial, whose screens the popup tracker watches under hidden ("") keywords: the app's own
     * page is none of them. It shows when asked and answers with [result].
     */
    private class TestPopup(var result: Boolean) : PopupMaterialImpl() {
        var shows = 0
        /**
         * Counts each request and answers with the result set at construction.
         */
        override fun showAsPopup(): Boolean { shows++; return result }
        override fun getMaterialType() = MaterialType.TYPE_FACEBOOK_POPUP
        override fun destroy() {}
    }

    private class TestIncentive : IncentiveMaterialImpl() {
        var shows = 0
        /**
         * Reward and dismiss fire inside show itself, yet the test checks that the listener hears
         * them only after the main looper runs.
         */
        override fun show(activity: Context): Boolean {
            shows++
            onRewarded(5f, "coins")
            onDismiss()
            return true
        }
        override fun getMaterialType() = 21
        override fun destroy() {}
    }

    /**
     * The close count lives in an array shared by every popup the test makes, so closes add up
     * across the three cases.
     */
    private fun popup(space: Int, impl: TestPopup, closes: IntArray): PopupMaterial =
        PopupMaterial(AdConfig2(space), impl, 0L, 0).also {
            it.requestTime = TimeUtil.now()
            it.setOnMaterialCloseListener(OnMaterialCloseListener { closes[0]++ })
        }

    @Test
    fun aPopupShowsOnlyWhileAPageIsInFrontAndIsCountedAsShownOnlyWhenItsNetworkShowedIt() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val closes = IntArray(1)

        val shown = TestPopup(true)
        popup(61, shown, closes).showAsPopup()
        assertEquals(1, shown.shows)
        assertEquals(0, closes[0])
        // A show the network accepted is stamped under space 61 and the Facebook popup type.
        assertTrue(ImpressionTimeTracker.getInstance().getShowTime(61, MaterialType.TYPE_FACEBOOK_POPUP) > 0L)

        // the network refuses: closed, not counted as shown
        val refused = TestPopup(false)
        popup(62, refused, closes).showAsPopup()
        assertEquals(1, refused.shows)
        assertEquals(1, closes[0])
        assertEquals(0L, ImpressionTimeTracker.getInstance().getShowTime(62, MaterialType.TYPE_FACEBOOK_POPUP))

        // no page in front: the network is not asked, the material is closed
        page.pause().stop()
        val background = TestPopup(true)
        popup(63, background, closes).showAsPopup()
        assertEquals(0, background.shows)
        assertEquals(2, closes[0])
        page.destroy()
    }

    @Test
    fun anIncentiveShowsAndDeliversRewardAndDismissOnTheMainThreadOnlyWhileAPageIsInFront() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val impl = TestIncentive()
        val incentive = IncentiveMaterial(AdConfig2(64), impl, 0L, 0)
        val events = mutableListOf<String>()
        incentive.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, type: String) { events.add("rewarded $amount $type") }
            override fun onDismissed() { events.add("dismissed") }
        })
        assertTrue(incentive.show(page.get()))
        // Nothing arrives until the main looper runs; then the reward and the dismiss come, in
        // that order.
        assertTrue(events.isEmpty())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("rewarded 5.0 coins", "dismissed"), events)

        page.pause().stop()
        val late = TestIncentive()
        val refused = IncentiveMaterial(AdConfig2(65), late, 0L, 0)
        var closed = false
        refused.setOnMaterialCloseListener(OnMaterialCloseListener { closed = true })
        // With no page in front, show returns false, the impl is never asked and the close
        // listener fires.
        assertFalse(refused.show(page.get()))
        assertEquals(0, late.shows)
        assertTrue(closed)
        page.destroy()
    }

    @Test
    fun anEmbeddedMaterialShownAsPopupGoesToThePopupDisplayWithTheSpaceTemplate() {
        val displayed = mutableListOf<Pair<IPopupMaterial, String?>>()
        Armada().setPopupDisplay(object : IPopupDisplay {
            override fun showAsPopup(material: IPopupMaterial, style: String?) { displayed.add(material to style) }
        })
        // The space's template is what reaches the display as the style.
        val config = AdConfig2(66).also { it.setTemplate("poster") }
        val ad = EmbeddedMaterialAd(config, CmsNativeMaterial(object : NativeAd() {
            override fun getTitle() = "Title"
        }), 0L, 0).also { it.requestTime = TimeUtil.now() }
        val popup = EmbeddedMaterial(ad)
        popup.showAsPopup()
        assertEquals(1, displayed.size)
        assertSame(popup, displayed[0].first)
        assertEquals("poster", displayed[0].second)
        // The show is recorded under type 9, the type CMS materials record under in the other
        // tests.
        assertTrue(ImpressionTimeTracker.getInstance().getShowTime(66, 9) > 0L)
        // The wrapper exposes the CMS ad's title.
        assertEquals("Title", popup.title)
    }
}
