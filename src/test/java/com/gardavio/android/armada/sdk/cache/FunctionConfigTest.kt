/*
 * Checks function-config requests and reads through the manager, with MemorySettings as the store,
 * and the retry spacing of RequestLimiter. start() turns on the limiter's static override and sets
 * it to allow, and stop() turns both back off, because static state carries over between tests.
 * The codes asserted are 8004 after a failed request, 8001 when nothing is stored, 8002 when
 * stored text does not parse, and 0 when it does.
 */
package com.gardavio.android.armada.sdk.cache

import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.sdk.MemorySettings
import com.gardavio.android.armada.startArmada
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionConfigTest {
    private val memory = MemorySettings()
    private val settings = memory.settings
    private lateinit var manager: IArmadaManager

    @Before
    fun start() {
        manager = startArmada(settings = settings).getArmadaManager()
        // the network check (a hidden service name) is off at run time; the limiter's own switch stands in for it
        RequestLimiter.setOverrideEnabled(true)
        RequestLimiter.setOverrideValue(true)
    }

    @After
    fun stop() {
        RequestLimiter.setOverrideEnabled(false)
        RequestLimiter.setOverrideValue(false)
    }

    @Test
    fun updateFunctionConfigFailsWithoutServerAndTheLimiterHoldsTheNextRequest() {
        // The first call is sent and fails without a server, giving 8004; it counts one request
        // and stores the code for space 51.
        val config = manager.updateFunctionConfig(51)!!
        assertEquals(8004, config.configErrorCode)
        assertEquals(1, settings.getFunctionConfigRequestTimes(51))
        assertEquals(8004, settings.getFunctionConfigErrorCode(51))

        // the second call within five minutes is not sent: the count stays
        assertEquals(8004, manager.updateFunctionConfig(51)!!.configErrorCode)
        assertEquals(1, settings.getFunctionConfigRequestTimes(51))
        // The last-request time was written only once, so the second call never reached a request.
        assertEquals(1, memory.writes["setFunctionConfigLastRequestTime"])
    }

    @Test
    fun aConfigUpdatedWithinItsIntervalIsNotRequested() {
        // An update one minute ago is still within the interval, so no request is made at all.
        settings.setFunctionConfigUpdateTime(52, System.currentTimeMillis() - 60_000)
        manager.updateFunctionConfig(52)
        assertEquals(0, settings.getFunctionConfigRequestTimes(52))
        // Null rather than 0, because the setter was never called.
        assertNull(memory.writes["setFunctionConfigLastRequestTime"])
    }

    @Test
    fun currentFunctionConfigComesFromStoredTextThenBackupElseReports8001() {
        // Space 53 has nothing stored, primary or backup.
        assertEquals(8001, manager.getCurrentFunctionConfig(53)!!.configErrorCode)

        settings.setBackupFunctionConfig(54, "{}")
        // With no primary text, the backup "{}" is parsed and gives 0.
        assertEquals(0, manager.getCurrentFunctionConfig(54)!!.configErrorCode)

        settings.setBackupFunctionConfig(55, "not json")
        // A backup that does not parse reports 8002.
        assertEquals(8002, manager.getCurrentFunctionConfig(55)!!.configErrorCode)

        settings.setFunctionConfig(56, "{}")
        settings.setBackupFunctionConfig(56, "not json")
        // The primary text wins, so the unparsable backup is not consulted.
        assertEquals(0, manager.getCurrentFunctionConfig(56)!!.configErrorCode)
    }

    @Test
    fun requestLimiterSpacesRetriesByTheirPlaceInTheCycle() {
        val limiter = RequestLimiter(settings)
        val now = System.currentTimeMillis()
        // Sets the request count and last request time of space 57, then asks the limiter whether
        // to request now.
        fun allowedAfter(times: Int, minutesAgo: Long): Boolean {
            settings.setFunctionConfigRequestTimes(57, times)
            settings.setFunctionConfigLastRequestTime(57, now - minutesAgo * 60_000)
            return limiter.shouldRequest(57)
        }
        assertTrue(allowedAfter(0, 0))
        // After 1 request, 4 minutes is too soon and 6 is enough.
        assertFalse(allowedAfter(1, 4))
        assertTrue(allowedAfter(1, 6))
        // The needed wait does not grow with the count: 5 requests may go after 6 minutes, while 4
        // still wait after 19.
        assertTrue(allowedAfter(5, 6))
        assertFalse(allowedAfter(4, 19))
        assertTrue(allowedAfter(6, 21))
        // After 7 requests, 59 minutes is not enough, yet after 14 requests 61 minutes is.
        assertFalse(allowedAfter(7, 59))
        assertTrue(allowedAfter(14, 61))

        // The override value is read on each call, so false blocks even a first request.
        RequestLimiter.setOverrideValue(false)
        assertFalse(allowedAfter(0, 0))
    }
}
