/*
 * Checks how wwkk.webview() opens pages and what its JavaScript interface answers. Each open call
 * is observed either through the Robolectric application's queue of started activities or through
 * a fallback the test installs. The last test calls WKBaseJsInterface directly and compares its
 * answers with the app's own package data and SharePreUtils.
 */
package com.dorvitec.business.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class WebViewManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun openWithoutCustomTabBrowserFallsBackToTheInAppBrowser() {
        // No custom-tab browser exists on the Robolectric device, so the in-app
        // DefaultWebviewActivity is expected. The new-task flag is required because the activity
        // is started from the application context.
        wwkk.webview().open("http://127.0.0.1:9/page")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun customFallbackGetsTheUriWithHostAndPathKept() {
        var opened: Uri? = null
        // An installed fallback replaces the default one and receives the parsed Uri.
        wwkk.webview().setCustomTabFallback(object : CustomTabActivityHelper.CustomTabFallback {
            override fun openUri(context: Context, uri: Uri) {
                opened = uri
            }
        })
        wwkk.webview().open("http://127.0.0.1:9/page")
        assertEquals("127.0.0.1:9", opened!!.authority)
        assertEquals("/page", opened!!.path)
    }

    @Test
    fun aSettingTheCallerSetIsTheOneTheBrowserGets() {
        val setting = WebViewSettingImpl("http://127.0.0.1:9/own")
        wwkk.webview().setIWebViewSetting(setting)
        wwkk.webview().openUseDefaultWebView("http://127.0.0.1:9/page")
        // The very same object must reach ExtendsWebComponent.
        assertSame(setting, ExtendsWebComponent.getInst().webviewSetting)
    }

    @Test
    fun jsBridgeAnswersFromTheApp() {
        val js = WKBaseJsInterface(app)
        assertEquals(app.packageName, js.getPackageName())
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionCode, js.getAppVersion())
        assertEquals(app.getString(app.applicationInfo.labelRes), js.getAppName())

        js.setKey("js_key", "js_value")
        assertEquals("js_value", js.getKey("js_key"))
        assertEquals("js_value", SharePreUtils.getInstance().getString("js_key", null))

        // A package that is not installed cannot be launched, so false comes back.
        assertFalse(js.launchApp("no.such.app"))

        js.openInNewTab("http://127.0.0.1:9/tab")
        // Opening in a new tab must start some activity.
        assertNotEquals(null, shadowOf(app).nextStartedActivity)
    }
}
