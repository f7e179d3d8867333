package com.gardavio.android.armada.loader

import android.app.Application
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.consent.SdkInitializer
import com.gardavio.android.armada.impl.consent.VungleInterstitialMaterial
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.CacheStateRecorder
import com.gardavio.android.armada.sdk.RecentMaterialFilter
import com.gardavio.android.armada.startArmada
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SSPInfoBuffer
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaterialLoaderTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        startArmada()
    }

    private fun loaderOf(type: IMaterialLoaderType, placement: String, space: Int = 31) =
        LoaderRuns.loaderOf(app, type, placement, AdConfig2(space))

    private fun load(loader: MaterialLoader, onEcpm: () -> Unit = {}) = LoaderRuns.load(app, loader, onEcpm)

    private fun assertLoads(type: IMaterialLoaderType, expected: Class<out BaseMaterial>) {
        val loader = loaderOf(type, "unit-1")
        assertEquals(type.getTypeName(), "success", load(loader))
        assertEquals(1, loader.cachedCount)
        val material = loader.peekMaterial()!!
        assertTrue(material.javaClass.name, expected.isInstance(material))
        assertEquals(31, material.materialSpace)
        assertEquals("unit-1", material.placementId)
        assertEquals(type, material.loaderType)
    }

    @Test
    fun embeddedMaterialLoadsThroughAdMob() {
        assertLoads(EbLDTP.am, EmbeddedMaterialAd::class.java)
    }

    @Test
    fun popupMaterialLoadsThroughFacebook() {
        assertLoads(PpLDTP.fb, PopupMaterial::class.java)
    }

    @Test
    fun stripMaterialLoadsThroughAdMob() {
        assertLoads(StrLDTP.am, StripMaterial2::class.java)
    }

    @Test
    fun incentiveMaterialLoadsThroughAppLovin() {
        assertLoads(IcLDTP.alv, IncentiveMaterial::class.java)
    }

    @Test
    fun notificationMaterialLoadsThroughCms() {
        assertLoads(NotificationMaterialLoaderType.cms_notification, NotificationMaterial::class.java)
    }

    @Test
    fun aLoadRecordsHowLongItTookAndItsFillReportTheResponseTime() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        val loader = loaderOf(PpLDTP.fb, "unit-3", space = 35)
        assertEquals("success", load(loader))
        assertTrue(CacheStateRecorder.getLatency(35, PpLDTP.fb.getTypeName(), "unit-3") < 60_000)

        @Suppress("UNCHECKED_CAST")
        val infos = SSPInfoBuffer.javaClass.getDeclaredField("infos").apply { isAccessible = true }.get(SSPInfoBuffer) as List<SSPInfo>
        assertTrue(infos.any { it.sspStatisticType == SSPInfo.SSP_STAT_TYPE_FILLED && it.responseTime > 0 })
    }

    @Test
    fun aVunglePopupThatCouldNotPlayLetsTheNextOneThrough() {
        SdkInitializer.appId = "vg-app"
        val loader = loaderOf(PpLDTP.vg, "vg-1", space = 36)
        assertEquals("success", load(loader))
        val popup = loader.pollMaterials(app, 1, RecentMaterialFilter(1)).single()
        // the placement's ad is gone by the time the popup is shown, and comes back later
        Vungle.playAd("vg-1", AdConfig(), null)
        assertFalse((popup.impl as VungleInterstitialMaterial).showAsPopup())
        Vungle.loadAd("vg-1", null)
        LoaderRuns.idleUntil { Vungle.canPlayAd("vg-1") }
        assertEquals("success", load(loader))
    }

    @Test
    fun anEmptyPlacementFailsTheLoadAndCountsTowardTheFailureLimit() {
        val loader = loaderOf(PpLDTP.fb, "", space = 32)
        assertFalse(loader.isForbidden())
        assertEquals("failure", load(loader))
        assertEquals(0, loader.cachedCount)
        assertNull(loader.peekMaterial())

        loader.setFailureLimit(1, 1)
        assertTrue(loader.isForbidden())
        loader.setFailureLimit(2, 1)
        assertFalse(loader.isForbidden())
        loader.setFailureLimit(0, 1)
        assertFalse(loader.isForbidden())
    }

    @Test
    fun aLoadFillsTheCapacityAndExpiredMaterialsLeaveTheCache() {
        val config = AdConfig2(33)
        config.setSourceType(2)
        val loader = LoaderRuns.loaderOf(app, EbLDTP.am, "unit-1", config)
        loader.setTimeoutMinutes(1)
        assertEquals("success", load(loader))
        assertEquals(2, loader.cachedCount)

        // Within the loader's own expiry a material stays; past it, it is dropped.
        val (first, second) = loader.materialQueue.toList()
        first.requestTime = System.currentTimeMillis() - 30_000
        second.requestTime = System.currentTimeMillis() - 2 * 60_000
        assertEquals(1, loader.cachedCount)
        assertSame(first, loader.peekMaterial())

        // Without an expiry of its own, a material lives for the network's default time (55 minutes).
        val plain = loaderOf(PpLDTP.fb, "unit-2")
        assertEquals("success", load(plain))
        val material = plain.peekMaterial()!!
        material.requestTime = System.currentTimeMillis() - 54 * 60_000
        assertEquals(1, plain.cachedCount)
        material.requestTime = System.currentTimeMillis() - 56 * 60_000
        assertEquals(0, plain.cachedCount)
        assertNull(plain.peekMaterial())
    }

    @Test
    fun pollingHandsTheMaterialOnAndRefillsTheCache() {
        val loader = loaderOf(PpLDTP.fb, "unit-1")
        assertEquals("success", load(loader))
        val cached = loader.peekMaterial()

        val polled = loader.pollMaterials(app, 3, RecentMaterialFilter(1))
        assertEquals(listOf(cached), polled)
        LoaderRuns.idleUntil { loader.materialQueue.isNotEmpty() }
        assertEquals(1, loader.cachedCount)
        assertNotSame(cached, loader.peekMaterial())
        assertEquals(MtrRqTp.RF, loader.peekMaterial()!!.requestType)

        // Without auto request the cache is left empty.
        loader.setAutoRequest(false)
        assertEquals(1, loader.pollMaterials(app, 1, RecentMaterialFilter(1)).size)
        LoaderRuns.idleUntil(300) { loader.materialQueue.isNotEmpty() }
        assertEquals(0, loader.cachedCount)
    }

    @Test
    fun loadersSortByEcpmThenPriority() {
        val high = loaderOf(PpLDTP.fb, "a").apply { setDefaultEcpm(2.0) }
        val lowFirst = loaderOf(PpLDTP.fb, "b").apply { setDefaultEcpm(1.0); setPriority(0) }
        val lowSecond = loaderOf(PpLDTP.fb, "c").apply { setDefaultEcpm(1.0); setPriority(3) }
        assertEquals(listOf(high, lowFirst, lowSecond), listOf(lowSecond, high, lowFirst).sorted())

        // A load reports the eCPM it settles on when asked to.
        var updates = 0
        lowSecond.setEcpmNotifyFlag(true)
        assertEquals("success", load(lowSecond) { updates++ })
        assertEquals(1, updates)
        assertEquals(1.0, lowSecond.ecpm, 0.0)
    }
}
