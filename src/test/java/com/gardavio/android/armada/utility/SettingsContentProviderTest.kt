/*
 * Checks SettingsContentProvider through a ContentResolver. A boolean inserted under a
 * settings/key/type path reads back by query as the int 1 in the first column.
 */
package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsContentProviderTest {

    @Test
    fun aBooleanPutThroughTheProviderReadsBackAsTheIntTheClientReads() {
        val authority = "com.fun.pocket.games.SettingsContentProvider"
        // Registers the provider under the authority that the uri below names, so the resolver
        // reaches it.
        Robolectric.setupContentProvider(SettingsContentProvider::class.java, authority)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The path carries the key, then the value's type.
        val uri = Uri.parse("content://$authority/settings/shown/boolean")
        resolver.insert(uri, ContentValues().apply { put("shown", true) })
        resolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // True is stored and returned as 1 in column 0.
            assertEquals(1, it.getInt(0))
        }
    }
}
