package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.unity.UntTriggerActivity
import com.gardavio.android.armada.loader.LoaderRuns
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.startArmada
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NetworkScreensTest {

    private lateinit var app: Application
    private val collector = TestCollector()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        startArmada(collector)
    }

    @Test
    fun aUnityPopupPlaysInTheTriggerScreenWhenNoActivityIsInFront() {
        // Unity starts with the activity in front.
        Robolectric.buildActivity(Activity::class.java).setup()
        val loader = LoaderRuns.loaderOf(app, PpLDTP.unt, "video", AdConfig2(51))
        assertEquals("success", LoaderRuns.load(app, loader))
        val popup = loader.peekMaterial() as PopupMaterial
        var closed = 0
        popup.setOnMaterialCloseListener(OnMaterialCloseListener { closed++ })

        // The app went to the background: the popup plays in its own screen.
        ArmadaInitializer.mForegroundActivity = null
        assertTrue((popup.impl as PopupMaterialImpl).showAsPopup())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UntTriggerActivity::class.java.name, intent.component!!.className)
        val trigger = Robolectric.buildActivity(UntTriggerActivity::class.java, intent).setup().get()
        assertTrue(trigger.isFinishing)
        ShadowLooper.idleMainLooper()
        assertEquals(1, closed)
    }

    @Test
    fun aUnityStripMovedToAnotherContainerKeepsItsBanner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loader = LoaderRuns.loaderOf(app, StrLDTP.unt, "banner", AdConfig2(52))
        assertEquals("success", LoaderRuns.load(app, loader))
        val strip = loader.peekMaterial() as StripMaterial2
        val first = FrameLayout(activity)
        val second = FrameLayout(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(first); addView(second) })
        strip.addStrip(first)
        strip.addStrip(second)
        // a destroyed banner loses its click listener
        assertTrue(second.getChildAt(0).hasOnClickListeners())
    }

    @Test
    fun metisRecordsReachTheDataCollector() {
        StatisticAssist().onStatisticRecord("fetch", "fetch.request", mapOf("count" to 1))
        assertTrue("fetch" in collector.events)
    }

    @Test
    fun theWebViewInsideAnAdViewIsFoundAndDestroyed() {
        val outer = FrameLayout(app)
        val inner = FrameLayout(app)
        val webView = WebView(app)
        inner.addView(webView)
        outer.addView(FrameLayout(app))
        outer.addView(inner)
        assertSame(webView, WebViewUtils.findWebView(outer))
        assertNull(WebViewUtils.findWebView(FrameLayout(app)))

        WebViewUtils.destroyWebView(webView)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
