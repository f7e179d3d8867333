/*
 * Drives touch gestures through the main activity and reads back what the anti-cheat collector
 * writes to the app's files directory as serialized AtData objects. touch builds one gesture: a
 * DOWN, a given number of MOVEs and an UP 300 ms after the DOWN. savedData polls the files until
 * enough records appear or five seconds pass, because saving does not happen on the test thread.
 * The last case uses reflection to reach AntiCheatHelper and the processor's working handler, runs
 * an upload check, and sees that a failing upload leaves the saved record in place.
 */
package com.dorvitec.business.atc

import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import com.`fun`.pocket.games.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.ObjectInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class AntiCheatCollectionTest {

    /**
     * Every event shares the down time, so the UP's event time gives the press time of 300 that
     * the first case checks. Each MOVE moves x one pixel further.
     */
    private fun touch(activity: MainActivity, moves: Int) {
        val down = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1..moves) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_MOVE, 10f + i, 10f, 0))
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 50f, 10f, 0))
    }

    /**
     * Files that do not deserialize to AtData are skipped, so other files in the directory cannot
     * break the read. Results are ordered by their ts field read as a number. If fewer than count
     * turn up within five seconds, the shorter list comes back and the caller's size assertion
     * fails.
     */
    private fun savedData(count: Int): List<AtData> {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val deadline = System.currentTimeMillis() + 5000
        var found: List<AtData>
        do {
            Thread.sleep(50)
            found = dir.walk().filter(File::isFile).mapNotNull { f ->
                try {
                    ObjectInputStream(f.inputStream()).use { it.readObject() as? AtData }
                } catch (e: Exception) {
                    null
                }
            }.sortedBy { it.ts.toLong() }.toList()
        } while (found.size < count && System.currentTimeMillis() < deadline)
        return found
    }

    @Test
    fun touchesOnTheMainScreenAreSavedForUpload() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(activity, 2)
        val data = savedData(1)
        assertEquals(1, data.size)
        // Two moves plus DOWN and UP make four events, recorded both in the mlen string and as
        // four entries in mes.
        assertEquals("4", data[0].mlen)
        assertEquals(4, data[0].mes.size)
        assertEquals("300", data[0].mes.last().press_time)
        assertNotNull(data[0].mes.first().group)
        assertTrue(data[0].mes.all { it.group == data[0].mes.first().group })
    }

    @Test
    fun longGestureIsSampledDownToFirstLastAndTwentyBetween() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(activity, 40)
        // Forty moves plus DOWN and UP make 42 events. The kept sample of 22 is the first event,
        // the last event and twenty in between, as the size and the first and last actions show.
        val data = savedData(1).last()
        assertEquals("42", data.mlen)
        assertEquals(22, data.mes.size)
        assertEquals(MotionEvent.ACTION_DOWN.toString(), data.mes.first().action)
        assertEquals(MotionEvent.ACTION_UP.toString(), data.mes.last().action)
    }

    @Test
    fun anUploadWhoseUrlCannotBeBuiltFailsOnItsOwnPathAndTheCheckGoesOn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(activity, 2)
        assertEquals(1, savedData(1).size)
        // the device moved in this section (its accelerometer is looked up under a hidden name)
        val helper = AntiCheatHelper.get()!!
        AntiCheatHelper::class.java.getDeclaredField("isMoveInSection").apply { isAccessible = true }.setBoolean(helper, true)

        // the timer's upload check, on the processor's working thread
        val handler = AntiCheatProcessor::class.java.getDeclaredField("mWorkingHandler")
            .apply { isAccessible = true }.get(AntiCheatCollector.getProcessor()) as Handler
        handler.sendEmptyMessage(1)
        // The runnable that counts down the latch is queued after the message on the same handler,
        // so when it runs the check has finished. The wait is bounded at five seconds.
        val done = CountDownLatch(1)
        handler.post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))

        // the URL's hidden scheme is "": the upload fails, the data stays for the next try and the check goes on
        assertFalse(helper.isMoveInSection)
        assertEquals(1, savedData(1).size)
    }
}
