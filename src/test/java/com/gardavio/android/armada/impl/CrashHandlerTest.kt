package com.gardavio.android.armada.impl

import android.os.Looper
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.startArmada
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    private val passedOn = mutableListOf<Throwable>()
    private var previous: Thread.UncaughtExceptionHandler? = null
    private val collector = TestCollector()
    private lateinit var handler: Thread.UncaughtExceptionHandler

    @Before
    fun installAsTheStartDoes() {
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        startArmada(collector)
        handler = Thread.getDefaultUncaughtExceptionHandler()!!
    }

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }

    @Test
    fun crashesOfEveryThreadArePassedOnAndAdMobStaysOn() {
        // the app's own class prefix is hidden (""): a worker crash is no app crash to swallow
        val worker = Thread("worker")
        val crashes = listOf(IllegalStateException("a"), ArrayIndexOutOfBoundsException(3), StackOverflowError(), NullPointerException())
        crashes.forEach { handler.uncaughtException(worker, it) }
        val onMain = RuntimeException("main")
        handler.uncaughtException(Looper.getMainLooper().thread, onMain)
        val oom = OutOfMemoryError("worker")
        handler.uncaughtException(worker, oom)
        assertEquals(crashes + onMain + oom, passedOn)
        assertEquals(0, ExceptionTrack.caughtExceptionCount)
        assertTrue(EbLDTP.am.canWork())
        assertTrue(PpLDTP.am.canWork())
    }
}
