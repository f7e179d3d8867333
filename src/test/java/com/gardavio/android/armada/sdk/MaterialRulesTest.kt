/*
 * Checks two rules used when handing out materials. RecentMaterialFilter remembers a small window
 * of recent materials and refuses a repeat. PriorityConfigParser.parseArrayMap turns a JSON object
 * of space ids and arrays into a map from id to array text. material() wraps an anonymous
 * EmbeddedMaterialImpl in an EmbeddedMaterialAd where only the title and banner URL vary, so the
 * filter's notion of the same material is probed through those two fields.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.view.View
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.sdk.priority.PriorityConfigParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialRulesTest {

    /**
     * AdConfig2(5), the zero times and the null texts are fixed, so any difference the filter sees
     * comes from title or banner.
     */
    private fun material(title: String?, banner: String?) = EmbeddedMaterialAd(AdConfig2(5), object : EmbeddedMaterialImpl() {
        override val title = title
        override val description: String? = null
        override val iconUrl: String? = null
        override val bannerUrl = banner
        override val actionTitle: String? = null
        override fun registerView(context: Context, nativeView: View) = false
        override fun unRegisterView() {}
        override fun getMaterialType() = 0
        override fun destroy() {}
    }, 0L, 0)

    @Test
    fun recentMaterialFilterDropsRepeatsOfTheLastMaterialsOnly() {
        // The window holds the last two materials.
        val filter = RecentMaterialFilter(2)
        assertTrue(filter.addIfNew(material("a", "u1")))
        assertFalse(filter.addIfNew(material("a", "u1")))
        // The same title with another banner counts as new, so the banner is part of what makes a
        // repeat.
        assertTrue(filter.addIfNew(material("a", "u2")))
        // a material without a title is never held back
        assertTrue(filter.addIfNew(material(null, "u1")))
        assertTrue(filter.addIfNew(material(null, "u1")))
        // the third distinct material pushes the first out
        assertTrue(filter.addIfNew(material("b", "u1")))
        // The window now holds (a,u2) and (b,u1), so (a,u1) has dropped out and passes again.
        assertTrue(filter.addIfNew(material("a", "u1")))
        filter.clear()
        // Without clear() this (b,u1) would be refused, because it is still in the window.
        assertTrue(filter.addIfNew(material("b", "u1")))
    }

    @Test
    fun priorityConfigParserMapsSpacesToNonEmptyArraysAndDropsAllOnABadKey() {
        val map = PriorityConfigParser.parseArrayMap("""{"3":[1,2],"4":[],"5":["x"],"6":{}}""")
        // Keys become ints and values keep the array's JSON text; the empty array under 4 and the
        // object under 6 are dropped.
        assertEquals(mapOf(3 to "[1,2]", 5 to "[\"x\"]"), map)
        // One non-numeric key empties the whole result, not just its own entry.
        assertTrue(PriorityConfigParser.parseArrayMap("""{"3":[1],"x":[2]}""").isEmpty())
        // A top-level array or an empty text yields an empty map rather than an exception.
        assertTrue(PriorityConfigParser.parseArrayMap("[1]").isEmpty())
        assertTrue(PriorityConfigParser.parseArrayMap("").isEmpty())
    }
}
