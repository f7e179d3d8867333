/*
 * Feeds exceptions to the installed default uncaught-exception handler and checks what the crash
 * collector uploads through DPManager. A proxy DPManager records every method name with its
 * arguments. uploaded takes the third argument of the last recordByType call, the map that holds
 * the stack trace. The second case checks that a trace over CrashCollector.BYTE_OF_UPLOAD_LIMIT is
 * cut to that length, and that a separate record call reports the uncut size.
 */
package com.dorvitec.business.exception

import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class CrashCollectorTest {

    private val calls = ArrayList<Pair<String, List<Any?>>>()

    @Before
    fun recordDataPoints() {
        val dp = Proxy.newProxyInstance(DPManager::class.java.classLoader, arrayOf(DPManager::class.java)) { _, m, args ->
            calls.add(m.name to (args?.toList() ?: emptyList()))
            null
        } as DPManager
        wwkk.Ext.setDPManager(dp)
    }

    private fun crash(e: Throwable) {
        // a crash of a worker thread: the material SDK's handler hands it on to the one installed before it
        val thread = Thread("worker")
        try {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(thread, e)
        } catch (ignored: Throwable) {
            // the handler that was installed before hands the crash on
        }
    }

    private fun uploaded(): Map<*, *> {
        val call = calls.lastOrNull { it.first == "recordByType" }
        assertNotNull("crash was not uploaded", call)
        // The third argument is taken as the payload map. The tests read only its values, never
        // its keys.
        return call!!.second[2] as Map<*, *>
    }

    @Test
    fun uncaughtCrashIsUploadedWithItsStackTrace() {
        crash(IllegalStateException("boom"))
        assertTrue(uploaded().values.any { it.toString().contains(IllegalStateException::class.java.name) })
    }

    @Test
    fun stackTraceOverTheLimitIsCutAndItsSizeRecorded() {
        // A message of 60 × 1024 characters makes the trace longer than the limit. Every value in
        // the size record must then exceed 60 × 1024.
        crash(RuntimeException("x".repeat(60 * 1024)))
        val trace = uploaded().values.map { it.toString() }.maxByOrNull { it.length }!!
        assertEquals(CrashCollector.BYTE_OF_UPLOAD_LIMIT, trace.length)
        assertTrue(trace.startsWith(RuntimeException::class.java.name))
        // single requires exactly one record call that has two arguments with a map as the second.
        val size = calls.single { it.first == "record" && it.second.size == 2 && it.second[1] is Map<*, *> }
        assertTrue((size.second[1] as Map<*, *>).values.all { it as Int > 60 * 1024 })
    }
}
