package com.gardavio.android.armada.impl

import android.os.Looper
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.startArmada
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // The blocks last for the process; lift them for the tests that follow.
        for (type in listOf(EbLDTP.am, StrLDTP.am, PpLDTP.am, IcLDTP.adm)) {
            type.javaClass.getDeclaredField("blocked").apply { isAccessible = true }.setBoolean(type, false)
        }
    }

    @Test
    fun workerCrashesAreSwallowedTenTimesAndBlockAdMob() {
        val worker = Thread("worker")
        repeat(10) { handler.uncaughtException(worker, IllegalStateException("crash $it")) }
        assertTrue(passedOn.isEmpty())
        assertEquals(10, ExceptionTrack.caughtExceptionCount)
        assertFalse(EbLDTP.am.canWork())
        assertFalse(StrLDTP.am.canWork())
        assertFalse(PpLDTP.am.canWork())
        assertFalse(IcLDTP.adm.canWork())
        assertTrue(PpLDTP.fb.canWork())

        val eleventh = IllegalStateException("crash 10")
        handler.uncaughtException(worker, eleventh)
        assertEquals(listOf<Throwable>(eleventh), passedOn)
    }

    @Test
    fun mainThreadCrashesAndOutOfMemoryErrorsArePassedOn() {
        val onMain = RuntimeException("main")
        handler.uncaughtException(Looper.getMainLooper().thread, onMain)
        val oom = OutOfMemoryError("worker")
        handler.uncaughtException(Thread("worker"), oom)
        assertEquals(listOf(onMain, oom), passedOn)
        assertTrue(EbLDTP.am.canWork())
    }
}
