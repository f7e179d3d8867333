/*
 * Checks PolicyLimiter, taken from ArmadaManager.sPolicyControl after the armada starts.
 * setPolicies gives it per-platform PolicyData, and recordEvent feeds it events keyed by platform,
 * type, space and placement. check and checkWithLogs ask whether space 9, type native, may proceed
 * at a placement. The tests show level limiting impressions, timestamp with count limiting fast
 * clicks, version limiting clicks, entries limiting requests in a window, and expireTime spacing
 * requests per placement.
 */
package com.gardavio.android.armada.sdk.policy

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.MemorySettings
import com.gardavio.android.armada.startArmada
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PolicyLimiterTest {
    private lateinit var limiter: PolicyLimiter

    @Before
    fun start() {
        startArmada(settings = MemorySettings().settings)
        // Non-null only once startArmada has run, which is why it comes first.
        limiter = ArmadaManager.sPolicyControl!!
    }

    /**
     * True means allowed; the extra map is empty.
     */
    private fun check(path: String, placement: String = "p1") = limiter.checkPolicy(path, 9, "native", placement, HashMap())

    private fun checkWithLogs(path: String, placement: String = "p1") =
        limiter.checkPolicyWithLogs(path, 9, "native", placement, HashMap())

    @Test
    fun impressionsOfAPlatformUpToItsDailyLevelBlockIt() {
        limiter.setPolicies(mapOf("net" to PolicyData().apply { level = 2 }))
        limiter.recordEvent(PolicyEvent.Impression, "net", "native", 9, "p1")
        // An impression of another platform does not count toward net.
        limiter.recordEvent(PolicyEvent.Impression, "other", "native", 9, "p1")
        assertTrue(check("net"))
        limiter.recordEvent(PolicyEvent.Impression, "net", "native", 9, "p2")
        // Level 2: the second net impression blocks, although it came from placement p2, so
        // impressions count across placements.
        assertFalse(check("net"))
        // Both net impressions fall within the last 60_000 ms.
        assertEquals(2, limiter.countEvents(PolicyEvent.Impression, "net", 60_000))
        // a platform without a policy is never limited
        assertTrue(check("other"))
    }

    @Test
    fun fastClicksAndClicksBlockOnlyWhenTheirLimitIsSet() {
        limiter.setPolicies(mapOf(
            "fast" to PolicyData().apply { timestamp = 1; count = 1 },
            "fastOff" to PolicyData().apply { timestamp = 0; count = 1 },
            "click" to PolicyData().apply { version = 2 }
        ))
        limiter.recordEvent(PolicyEvent.FastClick, "fast", "native", 9, "p1")
        limiter.recordEvent(PolicyEvent.FastClick, "fastOff", "native", 9, "p1")
        assertFalse(check("fast"))
        // A timestamp of 0 switches the fast-click limit off, even with count 1.
        assertTrue(check("fastOff"))

        limiter.recordEvent(PolicyEvent.Click, "click", "native", 9, "p1")
        assertTrue(checkWithLogs("click"))
        limiter.recordEvent(PolicyEvent.Click, "click", "native", 9, "p1")
        // With version 2, one click still passes and the second blocks.
        assertFalse(checkWithLogs("click"))
    }

    @Test
    fun requestsAreLimitedPerWindowAndPerPlacementInterval() {
        limiter.setPolicies(mapOf(
            "window" to PolicyData().apply {
                // A 60-unit window with weight 2: two requests in it block, whatever their
                // placements.
                entries.add(PolicyData.PolicyEntry().apply { timestamp = 60; weight = 2 })
            },
            "interval" to PolicyData().apply { expireTime = 60 }
        ))
        limiter.recordEvent(PolicyEvent.Request, "window", "native", 9, "p1")
        assertTrue(checkWithLogs("window"))
        limiter.recordEvent(PolicyEvent.Request, "window", "native", 9, "p2")
        assertFalse(checkWithLogs("window"))

        // the interval counts from the last request of the same space, type and placement
        limiter.recordEvent(PolicyEvent.Request, "interval", "native", 9, "p1")
        assertFalse(checkWithLogs("interval", "p1"))
        // The interval binds only the placement that requested, so p3 passes.
        assertTrue(checkWithLogs("interval", "p3"))
        limiter.removeEvents(PolicyEvent.Request, 9, "native", "p1")
        // With its requests removed, p1 reports 0 as its last request time, so its interval no
        // longer applies.
        assertEquals(0L, limiter.lastEventTime(PolicyEvent.Request, 9, "native", "p1"))
        assertTrue(checkWithLogs("interval", "p1"))
    }
}
