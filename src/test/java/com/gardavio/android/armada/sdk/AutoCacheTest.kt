/*
 * Checks how CacheScheduler spaces automatic caching of a material space, with MemorySettings as
 * the armada's store. start() launches the armada and swaps the scheduler singleton's
 * AlarmScheduler for one that records each alarm's delay from now. stop() puts back a plain
 * AlarmScheduler so the recording one does not outlive the test. Each test writes a material
 * config JSON for its own space id and creates a source. It then drives autoCache by hand and
 * counts caches as calls of setAutoCacheRecord.
 */
package com.gardavio.android.armada.sdk

import android.app.PendingIntent
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.startArmada
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutoCacheTest {
    private val memory = MemorySettings()
    private lateinit var manager: IArmadaManager
    /**
     * Delays in milliseconds from the moment of scheduling, in call order, so a test can compare
     * them as minutes.
     */
    private val alarms = mutableListOf<Long>()
    /**
     * A process-wide singleton shared by every test, which is why stop() resets its alarm
     * scheduler.
     */
    private val scheduler = CacheScheduler.getInstance()

    @Before
    fun start() {
        manager = startArmada(settings = memory.settings).getArmadaManager()
        scheduler.setAlarmScheduler(object : AlarmScheduler() {
            override fun cancel(intent: PendingIntent?) {}
            override fun schedule(triggerAtMillis: Long, intent: PendingIntent?) {
                // Stores trigger time minus now, so an alarm set five minutes ahead records
                // roughly 300_000.
                alarms.add(triggerAtMillis - System.currentTimeMillis())
            }
        })
    }

    @After
    fun stop() {
        scheduler.setAlarmScheduler(AlarmScheduler())
    }

    /**
     * Number of setAutoCacheRecord calls counted by MemorySettings, or 0 if it was never called.
     */
    private val caches get() = memory.writes["setAutoCacheRecord"] ?: 0

    @Test
    fun startAutoCacheSchedulesTheSpaceUpToItsDailyLimitAndStopAutoCacheEndsIt() {
        memory.settings.setMaterialConfig(41, """{"auto_cache":true,"rb_limit":"2"}""")
        manager.createPopupSource(41)
        // Creating the source alone registers no config; only startAutoCache does.
        assertNull(scheduler.getConfig(41))

        manager.startAutoCache(41)
        assertNotNull(scheduler.getConfig(41))
        // startAutoCache caches once at once, so the count is already 1.
        assertEquals(1, caches)
        val app = RuntimeEnvironment.getApplication()
        scheduler.autoCache(app, 41)
        scheduler.autoCache(app, 41)
        // With rb_limit 2, the first autoCache brings the count to 2 and the second is refused.
        assertEquals(2, caches)

        manager.stopAutoCache(41)
        assertNull(scheduler.getConfig(41))
        scheduler.autoCache(app, 41)
        // After stopAutoCache the config is gone and autoCache caches nothing.
        assertEquals(2, caches)
    }

    @Test
    fun afterThreeCachesInARowTheNextIsAnHourAway() {
        memory.settings.setMaterialConfig(42, """{"auto_cache":true}""")
        manager.createEmbeddedSource(42, 1)
        manager.startAutoCache(42)
        val app = RuntimeEnvironment.getApplication()
        scheduler.autoCache(app, 42)
        scheduler.autoCache(app, 42)
        // The start and two autoCache calls make three caches in a row.
        assertEquals(3, caches)
        scheduler.autoCache(app, 42)
        // The third autoCache after three caches in a row does not cache.
        assertEquals(3, caches)
        scheduler.autoCache(app, 42)
        assertEquals(4, caches)

        // Rounding to whole minutes absorbs the milliseconds that pass between scheduling and
        // reading the clock, for example 299_998 ms gives 5.
        val minutes = alarms.map { Math.round(it / 60_000.0) }
        // Five delays for the five start and autoCache calls; only one of them is an hour.
        assertEquals(listOf(5L, 5L, 5L, 60L, 5L), minutes)
    }

    @Test
    fun aSpaceWithoutAutoCacheIsNotScheduled() {
        memory.settings.setMaterialConfig(43, """{"auto_cache":false,"rb_limit":"2"}""")
        manager.createStripSource(43)
        // With auto_cache false, startAutoCache registers nothing and does not cache, even though
        // a limit is set.
        manager.startAutoCache(43)
        assertNull(scheduler.getConfig(43))
        assertEquals(0, caches)
    }
}
