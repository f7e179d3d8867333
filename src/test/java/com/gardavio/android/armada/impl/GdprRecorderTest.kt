package com.gardavio.android.armada.impl

import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.TestUtility
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GdprRecorderTest {

    /** Keeps the GDPR records apart from the other events. */
    private class GdprCollector(private val all: TestCollector = TestCollector()) : IArmadaDataCollector by all {
        val records = mutableListOf<Map<String, Any>>()
        override fun recordGdprData(name: String, params: MutableMap<String, Any>) { records.add(params) }
    }

    private val collector = GdprCollector()

    @Before
    fun startArmada() {
        val app = RuntimeEnvironment.getApplication()
        ArmadaInitializer.initialize(Armada(), app, app, collector, TestUtility())
        ShadowLooper.idleMainLooper()
        // The recorder is a process-wide object: start each test from no recorded consent.
        for (name in listOf("consentValues", "consentFlags")) {
            (GdprRecorder.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(GdprRecorder) as MutableMap<*, *>).clear()
        }
        collector.records.clear()
    }

    /** Robolectric keeps the process between test classes: let the next start be a first one again. */
    @After
    fun releaseArmada() {
        ArmadaManager.sInitialized = false
    }

    @Test
    fun aConsentFlagIsRecordedOnlyWhenItChanges() {
        GdprRecorder.recordConsentFlag(PLF.vg, true)
        GdprRecorder.recordConsentFlag(PLF.vg, true)
        assertEquals(1, collector.records.size)
        GdprRecorder.recordConsentFlag(PLF.unt, true)
        GdprRecorder.recordConsentFlag(PLF.vg, false)
        assertEquals(3, collector.records.size)
    }

    @Test
    fun theSummaryWaitsForAdMobAndMoPubAndIsRecordedOnce() {
        GdprRecorder.recordConsent(PLF.mp, null)
        GdprRecorder.recordConsent(PLF.am, true)
        GdprRecorder.recordConsent(PLF.vg, true)
        assertEquals(0, collector.records.size)

        GdprRecorder.recordConsent(PLF.mp, false)
        assertEquals(1, collector.records.size)

        GdprRecorder.recordConsent(PLF.am, false)
        GdprRecorder.recordConsent(PLF.mp, true)
        assertEquals(1, collector.records.size)
    }
}
