/*
 * Follows one activity through its lifecycle and checks what the app tracer reports. It looks at
 * foreground and background events sent to a registered listener, the top activity name, the
 * background flag and the app and page session ids. Coming back right after a stop keeps the app
 * session. Coming back after the main looper clock moves forward three minutes gives a new
 * session.
 */
package com.dorvitec.business.func

import android.app.Activity
import android.os.Looper
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class AppTracerTest {

    class Page : Activity()

    @Test
    fun activityHooksTrackForegroundBackgroundAndSessions() {
        val events = ArrayList<String>()
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(pageName: String, page: WeakReference<Activity>) {
                events.add("fg:$pageName")
            }

            override fun onAppEnterBackground(pageName: String, page: WeakReference<Activity>) {
                events.add("bg:$pageName")
            }
        })
        val page = Robolectric.buildActivity(Page::class.java).setup()
        /**
         * The listener is given the page's simple class name, Page.
         */
        assertEquals(listOf("fg:Page"), events)
        assertEquals("Page", wwkk.tracer().getTopActivity())
        val session = wwkk.tracer().getAppSessionId()
        assertTrue(session.isNotEmpty())
        assertTrue(wwkk.tracer().getPageSessionId().isNotEmpty())

        // back within the two-minute timeout: same app session
        page.pause().stop()
        assertEquals(listOf("fg:Page", "bg:Page"), events)
        /**
         * With the only activity stopped, no top activity is reported.
         */
        assertNull(wwkk.tracer().getTopActivity())
        assertTrue(wwkk.tracer().isApplicationInBackground())
        page.restart().resume()
        assertEquals(session, wwkk.tracer().getAppSessionId())
        assertEquals("Page", wwkk.tracer().getTopActivity())

        // back after more than two minutes: a new app session
        page.pause().stop()
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        page.restart().resume()
        /**
         * Five events: foreground, background, foreground, background and the last foreground. If
         * the count differs, the message prints the list.
         */
        assertEquals(events.toString(), 5, events.size)
        assertNotEquals(session, wwkk.tracer().getAppSessionId())
    }
}
