/*
 * Checks the enter material and the material view helpers with no network. The enter material from
 * wwkk.material() reports failure to its show callback both when shown without cache and after an
 * automatic request fails. isFluytActivity recognises the armada carrier page.
 * WKBaseMaterialViewCompat fills a native template from a loaded embedded material, with or
 * without a banner view.
 */
package com.dorvitec.business.func

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.DefaultCustomMaterialView
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.loader.LoaderRuns
import com.gardavio.android.armada.sdk.AdConfig2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class MaterialTest {

    class Page : Activity()

    @Test
    fun enterMaterialWithoutCacheTellsShowFailure() {
        val enter = wwkk.material().enter()
        val results = ArrayList<String>()
        enter.showCallback = object : AbstractWKBaseMaterial.SimpleCallback() {
            override fun onSuccess() {
                results.add("ok")
            }

            override fun onFail() {
                results.add("fail")
            }
        }
        /**
         * 1001 matches the enter davinciId read from the account asset in the config test.
         */
        assertEquals(1001, enter.material!!.davinciId)
        assertFalse(enter.isCacheMaterial())
        /**
         * With no cache, showing fails at once and gives the first fail.
         */
        enter.checkAndShowMaterial()
        assertEquals(listOf("fail"), results)
        // no cache: the request goes out and its failure reaches the show callback
        enter.checkAndShowMaterialAutoRequest()
        val end = System.currentTimeMillis() + 8000
        /**
         * Each turn moves the main looper one second and sleeps briefly so background threads can
         * post back; eight seconds of wall time bound the wait.
         */
        while (results.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
        assertEquals(listOf("fail", "fail"), results)
        assertFalse(enter.isShownMaterial)
    }

    @Test
    fun fluytActivityListNamesCarrierPagesOnly() {
        val carrier = Robolectric.buildActivity(ArmadaCarrierActivity::class.java).get()
        assertTrue(wwkk.material().isFluytActivity(carrier))
        assertFalse(wwkk.material().isFluytActivity(Robolectric.buildActivity(Page::class.java).get()))
    }

    @Test
    fun aLoadedEmbeddedMaterialFillsTheTemplateWithItsAdChoiceIcon() {
        val app = RuntimeEnvironment.getApplication()
        // Builds a loader for id 1004 under the enter-skip placement name and loads it in place.
        // The result must be success before the material can be peeked.
        val loader = LoaderRuns.loaderOf(app, EbLDTP.am, "pocket-games-enter-skip", AdConfig2(1004))
        assertEquals("success", LoaderRuns.load(app, loader))
        val material = EmbeddedMaterial(loader.peekMaterial() as EmbeddedMaterialAd)

        val compat = WKBaseMaterialViewCompat(app)
        val template = DefaultCustomMaterialView(R.layout.template_wkbase_enter_skip_native)
        // Registration puts an ImageView for the ad choice icon as the first child of the
        // template's adChoiceView group.
        compat.registerCustomMaterialView(template, material)
        assertTrue((template.adChoiceView as ViewGroup).getChildAt(0) is ImageView)

        // a template without a banner to hold the media still gets the material's text
        val plain = DefaultCustomMaterialView(R.layout.template_wkbase_enter_skip_native)
        // Kotlin delegation keeps every view of plain and returns null only for the banner, so
        // registration has to cope with no media holder.
        WKBaseMaterialViewCompat(app).registerCustomMaterialView(object : ICustomMaterialView by plain {
            override fun getBannerView(): View? = null
        }, material)
        val cta = (template.ctaView as TextView).text.toString()
        assertTrue(cta.isNotEmpty())
        // Both templates carry the same call-to-action text, so a missing banner does not stop the
        // text from being bound.
        assertEquals(cta, (plain.ctaView as TextView).text.toString())
    }
}
