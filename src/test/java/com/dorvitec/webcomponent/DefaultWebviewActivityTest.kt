/*
 * Drives DefaultWebviewActivity end to end. ExtendsWebComponent.open queues the start intent, the
 * test builds the activity from it, and a Setting's callback records lifecycle names in events and
 * keeps the WebView from onOpened in web. DebuggingWebView replaces the WebView shadow so the
 * remote-debugging switch can be read back. ExtendsWebComponent.getInst() is shared by all tests,
 * so state set on it, such as the debug flag, carries over unless it is reset.
 */
package com.dorvitec.webcomponent

import android.os.Looper
import android.webkit.WebView
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DebuggingWebView::class])
class DefaultWebviewActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shared between the test and the callback object, which appends each lifecycle name in the
     * order the callbacks fire.
     */
    private val events = ArrayList<String>()
    /**
     * Set by onOpened and null until the activity has handed over its page.
     */
    private var web: WebView? = null

    /**
     * An inner class, so its callback can write to the running test's events and web.
     */
    private inner class Setting(private val token: String?) : ExtendsWebComponent.IWebViewSetting {
        override fun getToken(): String? = token
        override fun getWebTitle(): String = "title"
        override fun getUrl(): String = "http://127.0.0.1:9/page"
        override fun requestToken(): Boolean = true
        override fun getJsInterfacesMap(): Map<String, Any> = emptyMap()
        override fun getCallback(): ExtendsWebComponentCallBack = object : ExtendsWebComponentCallBack {
            override fun onLoaded() {
                events.add("loaded")
            }

            override fun onOpened(defaultWebviewActivity: DefaultWebviewActivity, web: WebView) {
                events.add("opened")
                this@DefaultWebviewActivityTest.web = web
            }

            override fun onWebPageFinished(url: String, duration: Long) {}
            override fun onWebviewPaused() {
                events.add("paused")
            }

            override fun onWebviewDestroyed() {
                events.add("destroyed")
            }

            override fun onWebviewResume() {
                events.add("resumed")
            }
        }
    }

    @Test
    fun pageOpensInTheInAppBrowserAndReportsItsLifecycle() {
        ExtendsWebComponent.getInst().open(app, "http://127.0.0.1:9/page", Setting("tok"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(DefaultWebviewActivity::class.java, intent).setup()
        // Idling runs the work the activity posted during setup before its state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!controller.get().isFinishing)
        controller.pause().stop().destroy()
        // Loaded is left out, so only the four lifecycle callbacks are compared, in order.
        assertEquals(listOf("opened", "resumed", "paused", "destroyed"), events.filter { it != "loaded" })
    }

    @Test
    fun backWithoutHistoryClosesTheBrowser() {
        ExtendsWebComponent.getInst().open(app, "http://127.0.0.1:9/page", Setting(null))
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(DefaultWebviewActivity::class.java, intent).setup().get()
        assertTrue(!activity.isFinishing)
        // A fresh page has no history to go back through, so back is expected to finish the
        // activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun remoteDebuggingFollowsTheDebugFlag() {
        for (debuggable in listOf(false, true)) {
            // Runs once for each flag value, so both the enabled and the disabled paths must set
            // the switch.
            ExtendsWebComponent.getInst().setDebuggable(debuggable)
            ExtendsWebComponent.getInst().open(app, "http://127.0.0.1:9/page", Setting(null))
            Robolectric.buildActivity(DefaultWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            assertEquals(debuggable, DebuggingWebView.debugging)
        }
        // Resets the shared singleton so later tests start with debugging off.
        ExtendsWebComponent.getInst().setDebuggable(false)
    }

    @Test
    fun aNewTokenReplacesTheOneThePageWasOpenedWith() {
        ExtendsWebComponent.getInst().open(app, "http://127.0.0.1:9/page", Setting("tok"))
        val page = Robolectric.buildActivity(DefaultWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Two updates in a row: the reloaded URL must carry only the last token, with neither the
        // first update nor the original tok left in it.
        page.onTokenUpdated("t1")
        page.onTokenUpdated("t2")
        // The shadow remembers the last URL handed to loadUrl on the WebView captured in onOpened.
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("http://127.0.0.1:9/page") && url.endsWith("t2") && !url.contains("t1") && !url.contains("tok"))
    }
}
