package com.gardavio.android.armada.impl

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostPgObserverTest {

    @Test
    fun backIsAllowedAfterOneSecondOncePausedElseAfterTwo() {
        // A first activity warms the framework up so that the two below start at nearly the same time.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val paused = Robolectric.buildActivity(AppCompatActivity::class.java)
        val running = Robolectric.buildActivity(AppCompatActivity::class.java)
        val pausedGate = PostPgObserver(paused.get())
        val runningGate = PostPgObserver(running.get())
        paused.create().start().resume()
        running.create().start().resume()
        paused.pause()
        assertFalse(pausedGate.isBackable())
        assertFalse(runningGate.isBackable())

        Thread.sleep(1_100)
        assertTrue(pausedGate.isBackable())
        assertFalse(runningGate.isBackable())

        Thread.sleep(1_000)
        assertTrue(runningGate.isBackable())
    }
}
