/*
 * Checks that DavinciHelper takes its domain, its port for both schemes and its sspstat address
 * from the account configuration the test application loads, so the assertions expect one loopback
 * host and one port.
 */
package com.dorvitec.business.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class DavinciHelperTest {

    @Test
    fun domainPortAndSspstatComeFromTheAccountConfig() {
        assertEquals("127.0.0.1", DavinciHelper.getDomain())
        assertEquals(8765, DavinciHelper.getServerPort(true))
        assertEquals(8765, DavinciHelper.getServerPort(false))
        assertEquals("127.0.0.1", DavinciHelper.getSspstatUrl())
    }
}
