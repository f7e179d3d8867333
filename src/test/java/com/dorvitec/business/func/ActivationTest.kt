/*
 * Checks token activation. With no token, the app still reaches COMPLETE init status. Actions
 * queued through TokenProvider.tokenVaildAction run once Activator sets a token. waitFor spins the
 * main looper for up to three seconds until its check holds, because results are posted from other
 * threads.
 */
package com.dorvitec.business.func

import android.app.Application
import android.os.Looper
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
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
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class ActivationTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Returns as soon as the check holds or the time runs out; the caller's assertion then reports
     * any failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun activationWithoutTokenCompletesInitStatus() {
        assertFalse(TokenProvider.checkToken(app))
        waitFor { wwkk.initStatus() == wwkk.WKBaseInitStatus.COMPLETE }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
    }

    @Test
    fun tokenValidActionsRunOnceTokenArrives() {
        val calls = AtomicInteger()
        TokenProvider.tokenVaildAction(object : TokenProvider.TokenVaildActionCallBack {
            override fun onSuccess() {
                calls.incrementAndGet()
            }
        })
        // The action is held back while no token has been set.
        assertEquals(0, calls.get())

        // the token's hidden separators are "": it is kept whole
        Activator.getInstance(app).updateToken("tk-9f3a2b7c")
        waitFor { calls.get() > 0 }
        assertEquals(1, calls.get())
        assertEquals("tk-9f3a2b7c", TokenProvider.getToken(app))
        assertEquals("tk-9f3a2b7c", wwkk.getToken())

        // a token of this version: the action runs at once, the earlier one not again
        TokenProvider.tokenVaildAction(object : TokenProvider.TokenVaildActionCallBack {
            override fun onSuccess() {
                calls.addAndGet(10)
            }
        })
        // 11 is 1 from the first action plus 10 from this one, so the new action ran at once and
        // the first did not run a second time.
        assertEquals(11, calls.get())
        assertTrue(TokenProvider.checkToken(app))
    }
}
