package com.gardavio.android.armada.impl

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.impl.admob.ConsentUpdateListener
import com.gardavio.android.armada.startArmada
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GdprRecorderTest {

    /** Keeps the GDPR records apart from the other events. */
    private class GdprCollector(private val all: TestCollector = TestCollector()) : IArmadaDataCollector by all {
        val records = mutableListOf<Map<String, Any>>()
        override fun recordGdprData(name: String, params: MutableMap<String, Any>) { records.add(params) }
    }

    private val collector = GdprCollector()

    @Before
    fun setUp() {
        startArmada(collector)
        // The recorder is a process-wide object: start each test from no recorded consent.
        for (name in listOf("consentValues", "consentFlags")) {
            (GdprRecorder.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(GdprRecorder) as MutableMap<*, *>).clear()
        }
        collector.records.clear()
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

    @Test
    fun theAdMobConsentIsTheUsersAnswerAndAnUnknownStatusGivesNone() {
        ConsentUpdateListener().onConsentInfoUpdated(ConsentStatus.UNKNOWN)
        GdprRecorder.recordConsent(PLF.mp, true)
        assertEquals(0, collector.records.size)

        ConsentUpdateListener().onConsentInfoUpdated(ConsentStatus.NON_PERSONALIZED)
        assertEquals(1, collector.records.size)
        assertEquals(false, collector.records[0][StringFog.decrypt("") + PLF.am.platformName])
    }
}
