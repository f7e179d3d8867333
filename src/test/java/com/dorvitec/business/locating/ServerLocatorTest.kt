/*
 * Checks how ServerLocator turns a region into host names and ports through an assist object. Each
 * test first calls initialize with an Assist built on the Robolectric application. It then sets or
 * records the region through Settings, which ServerLocator reads back, so the saved region and the
 * locator share state through the app's stored settings.
 */
package com.dorvitec.business.locating

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerLocatorTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Answers differ by region: EU sets all three values, US sets only the main host so its other
     * members take the interface defaults, and AP returns null to reach the empty-address
     * fallback.
     */
    private class Assist(private val ctx: Context) : AbsServerLocatorAssist() {
        override fun getContext(): Context = ctx
        override fun getServerAddress(region: Region): IServerAddress? = when (region) {
            Region.EU -> object : IServerAddress {
                override val serverAddress = "eu.local"
                override val cdnServerAddress = "cdn.eu.local"
                override val httpsPort = 8443
            }
            Region.US -> object : IServerAddress {
                override val serverAddress = "us.local"
            }
            Region.AP -> null
        }
    }

    @Test
    fun savedRegionChoosesTheServerAddressAndPorts() {
        ServerLocator.initialize(Assist(app))
        Settings.setServerRegion(app, Region.EU.region)
        assertEquals(Region.EU, ServerLocator.getServerRegion(true))
        assertEquals("eu.local", ServerLocator.getServerAddress())
        assertEquals("cdn.eu.local", ServerLocator.getCDNServerAddress())
        assertEquals(8443, ServerLocator.getServerPort(true))
        // The EU object sets only an HTTPS port, so the plain port is expected to come from
        // Constants.HTTP_PORT.
        assertEquals(Constants.HTTP_PORT, ServerLocator.getServerPort(false))

        // a region without configured addresses falls back to empty addresses and the standard ports
        assertEquals("", ServerLocator.getServerAddress(Region.AP))
        assertEquals(Constants.HTTPS_PORT, ServerLocator.getServerPort(Region.AP, true))
    }

    @Test
    fun regionIsRecordedOnceUnlessSettingsAreIgnored() {
        ServerLocator.initialize(Assist(app))
        // no SIM and no known locale here: the fallback region is US
        ServerLocator.recordServerRegion(true)
        assertEquals(Region.US.region, Settings.getServerRegion(app, 0))
        assertEquals("us.local", ServerLocator.getServerAddress())

        Settings.setServerRegion(app, Region.EU.region)
        // When settings are honoured, the saved EU value stays; passing false overwrites it with
        // the detected region, which is US here.
        ServerLocator.recordServerRegion(true)
        assertEquals(Region.EU.region, Settings.getServerRegion(app, 0))
        ServerLocator.recordServerRegion(false)
        assertEquals(Region.US.region, Settings.getServerRegion(app, 0))
    }
}
