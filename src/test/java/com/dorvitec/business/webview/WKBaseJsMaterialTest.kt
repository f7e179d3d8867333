/*
 * Checks the JavaScript bridge returned by wwkk.webview().addWKBaseMaterial. Data points passed in
 * from a page must reach the DPManager, and showing a popup with nothing cached must record no
 * impression.
 */
package com.dorvitec.business.webview

import android.os.Looper
import android.webkit.WebView
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class WKBaseJsMaterialTest {

    @Test
    fun pageDataPointsReachTheRecorderAndAnUncachedPopupShowsNothing() {
        val calls = ArrayList<Pair<String, List<Any?>>>()
        // A dynamic proxy records each DPManager call by method name and arguments; returning null
        // works only because the results of these calls are never used.
        wwkk.Ext.setDPManager(Proxy.newProxyInstance(DPManager::class.java.classLoader, arrayOf(DPManager::class.java)) { _, m, args ->
            calls.add(m.name to (args?.toList() ?: emptyList()))
            null
        } as DPManager)
        val webView = WebView(RuntimeEnvironment.getApplication())
        val bridge = wwkk.webview().addWKBaseMaterial(webView)

        // A JSON object string is expected to arrive as a Map with typed values, so level becomes
        // the Int 3.
        bridge.recordADFeaturePv(7, "{\"level\":3,\"mode\":\"easy\"}")
        val pv = calls.single { it.first == "recordADFeaturePv" }.second
        assertEquals(7, pv[0])
        assertEquals(mapOf("level" to 3, "mode" to "easy"), pv[1])

        bridge.recordADShouldShow(8, "not json")
        val shouldShow = calls.single { it.first == "recordADShouldShow" }.second
        assertEquals(8, shouldShow[0])
        // A string that is not JSON is still passed on, as a value inside the map.
        assertTrue((shouldShow[1] as Map<*, *>).containsValue("not json"))

        assertFalse(bridge.hasCache(1001))
        bridge.showPopup(1001)
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is idled first, so any shown record posted to the main thread would already
        // have arrived.
        assertTrue(calls.none { it.first == "recordADShown" })
    }
}
