/*
 * Checks SharePreUtils, the singleton over the preferences file named PREFERENCES_NAME. Values put
 * through it must read back, and keys it has not seen must be read from the file. The tests write
 * that file directly through the Context so that those reads can be checked.
 */
package com.dorvitec.business.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class SharePreUtilsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun valuesAreCachedAndUnknownKeysReadFromPreferences() {
        val prefs = SharePreUtils.getInstance()
        // Each put returns the same instance, so the calls chain.
        prefs.putInt("t_int", 7).putLong("t_long", 8L).putString("t_str", "v").putBoolean("t_bool", true)
        assertEquals(7, prefs.getInt("t_int", 0))
        assertEquals(8L, prefs.getLong("t_long", 0L))
        assertEquals("v", prefs.getString("t_str", null))
        assertTrue(prefs.getBoolean("t_bool", false))
        assertTrue("t_str" in prefs)

        val stored = app.getSharedPreferences(SharePreUtils.PREFERENCES_NAME, Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is stored before SharePreUtils is asked for
        // it.
        stored.edit().putString("pre_str", "p").commit()
        assertEquals("p", prefs.getString("pre_str", null))

        // a value of another type under the same key reads as not saved
        stored.edit().putLong("shared_key", 9L).commit()
        // The Long stored under shared_key does not match getInt, so the caller's default 5 comes
        // back; likewise the Int under shared_key2 gives 6 from getLong.
        assertEquals(5, prefs.getInt("shared_key", 5))
        stored.edit().putInt("shared_key2", 9).commit()
        assertEquals(6L, prefs.getLong("shared_key2", 6L))
    }

    @Test
    fun removedKeyFallsBackToDefaultAndUnknownKeyToGivenDefault() {
        val prefs = SharePreUtils.getInstance()
        prefs.putInt("r_int", 3)
        // After removeKey the key is neither contained nor readable, and a later put makes it
        // present again.
        prefs.removeKey("r_int")
        assertFalse("r_int" in prefs)
        assertEquals(5, prefs.getInt("r_int", 5))
        prefs.putInt("r_int", 4)
        assertTrue("r_int" in prefs)

        // setStringValue and getStringValue form a second string pair; a key never set yields the
        // given default.
        prefs.setStringValue("s_key", "w")
        assertEquals("w", prefs.getStringValue("s_key", "d"))
        assertEquals("d", prefs.getStringValue("never_set_key", "d"))
    }
}
