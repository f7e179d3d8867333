/*
 * Checks how materials are drawn into views: the template view from Armada.createMaterialView, the
 * ArmadaViewCompat placeholder inside a host page, and the media view from
 * createMaterialMediaView. Test ads override only the getters a case needs, and their image urls
 * are empty or unreachable, so no image download succeeds. Each test binds a material with
 * setMaterial or setEmbeddedMaterial, then reads the inflated children by id. Where sizes or
 * animation depend on it, the test measures or lays out the view first.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.cms.CmsNativeMaterial
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.shimmer.ArmadaGleamView
import com.gardavio.android.armada.startArmada
import com.gardavio.android.armada.utility.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaterialViewTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startArmada()
    }

    /** A CMS native ad as its SDK hands it over; no image url, so nothing is downloaded. */
    private class TextAd(
        private val title: String?,
        private val desc: String?,
        private val cta: String?,
        private val main: Image? = null
    ) : NativeAd() {
        override fun getTitle() = title
        override fun getDesc() = desc
        override fun getCta() = cta
        override fun getMain() = main
    }

    /**
     * Every material here uses space 51 and is stamped as just requested.
     */
    private fun material(ad: NativeAd): EmbeddedMaterialAd =
        EmbeddedMaterialAd(AdConfig2(51), CmsNativeMaterial(ad), 0L, 0).also { it.requestTime = TimeUtil.now() }

    @Test
    fun aMaterialViewInflatesTheTemplateAndBindsTitleBodyAndCallToAction() {
        // The view is made with a null argument, and the default style applies, which the colour
        // check below relies on.
        val view = Armada().createMaterialView(null)!!
        // The title carries bold tags, yet the bound text reads Pocket Puzzle, so the markup is
        // not shown as characters.
        val ad = material(TextAd("Pocket <b>Puzzle</b>", "Match three", "Install right now"))
        var clicks = 0
        ad.setOnMaterialClickListener(OnMaterialClickListener { clicks++ })

        assertTrue(view.setMaterial(ad, ""))
        val root = view.view as ViewGroup
        assertEquals("Pocket Puzzle", root.findViewById<TextView>(R.id.material_title).text.toString())
        assertEquals("Match three", root.findViewById<TextView>(R.id.material_description).text.toString())
        // the call to action is cut to 13 characters
        val cta = root.findViewById<TextView>(R.id.material_cta)
        // Install right now has 17 characters, and the first 13 are Install right.
        assertEquals("Install right", cta.text.toString())
        // the default style colours the texts
        assertEquals(app.resources.getColor(R.color.white_ad_cta_color), cta.currentTextColor)
        // without an icon url the icon and the ad tag are hidden
        assertEquals(View.GONE, root.findViewById<ImageView>(R.id.material_icon).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.keyboard_banner_ad_tag).visibility)
        // the banner media is placed in the media frame
        assertTrue(root.findViewById<ViewGroup>(R.id.material_media).getChildAt(0) is ImageView)

        // A click on the root's first child reaches the material's click listener.
        root.getChildAt(0).performClick()
        assertEquals(1, clicks)

        // a second material without a body hides the body
        assertTrue(view.setMaterial(material(TextAd("Other", null, null)), ""))
        assertEquals("Other", root.findViewById<TextView>(R.id.material_title).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.material_description).visibility)
    }

    @Test
    fun aCachedTemplateShowsTheBodyAndIconOfAMaterialThatFollowsOneWithout() {
        val view = Armada().createMaterialView(null)!!
        // With the root cached, the same inflated views serve the next material, so what the first
        // hid must be shown again for the second.
        view.setRootViewCached(true)
        assertTrue(view.setMaterial(material(TextAd("First", null, null)), ""))
        val root = view.view as ViewGroup
        assertEquals(View.GONE, root.findViewById<View>(R.id.material_description).visibility)
        // First has no body and no icon url, so both views start hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.material_icon).visibility)

        // nothing listens on this loopback port: the icon stays empty, but its view is shown
        val next = material(IconTextAd("Second", "Now with a body", "http://127.0.0.1:1/icon.png"))
        assertTrue(view.setMaterial(next, ""))
        val body = root.findViewById<TextView>(R.id.material_description)
        assertEquals("Now with a body", body.text.toString())
        assertEquals(View.VISIBLE, body.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.material_icon).visibility)
        // With an icon url set, the ad tag is shown as well.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.keyboard_banner_ad_tag).visibility)
    }

    private class IconTextAd(private val title: String, private val desc: String, private val icon: String) : NativeAd() {
        override fun getTitle() = title
        override fun getDesc() = desc
        override fun getIcon() = Image(icon, 96, 96)
    }

    /**
     * A strip impl that always adds its banner to the given container.
     */
    private class TestStrip(val banner: View) : StripMaterialImpl() {
        override fun addStrip(container: ViewGroup): Boolean {
            container.addView(banner)
            return true
        }
        override fun getAdView(): View = banner
        override fun resume() {}
        override fun pause() {}
        override fun getMaterialType() = 7
        override fun destroy() {}
    }

    @Test
    fun aStripInAMaterialViewSitsInTheStripTemplateAndForwardsItsRefreshes() {
        val impl = TestStrip(View(app))
        // The material view is given the StripMaterial wrapper, not the StripMaterial2 inside it.
        val strip = StripMaterial(StripMaterial2(AdConfig2(52), impl, 0L, 0))
        val refreshes = mutableListOf<String>()
        strip.setRefreshListener(object : StripRefreshListener {
            override fun onStripLoaded() { refreshes.add("loaded") }
            override fun onStripFailed(error: String) { refreshes.add(error) }
        })
        val view = Armada().createMaterialView(null)!!
        assertTrue(view.setMaterial(strip, ""))
        // The banner ends up inside the strip template's view with id inner_active_banner.
        assertEquals(R.id.inner_active_banner, (impl.banner.parent as View).id)

        impl.onStripFailed("no fill")
        impl.onStripLoaded()
        assertEquals(listOf("no fill", "loaded"), refreshes)
        // isRefreshSuccess follows the latest refresh, which was a load.
        assertTrue(strip.isRefreshSuccess())
    }

    /**
     * A style whose colours differ from the default, with an icon background and shimmer turned
     * on, so each can be found again on the bound views.
     */
    private class ShimmerStyle : IMaterialViewStyle {
        override val titleTextColor = 0xff112233.toInt()
        override val cTATextColor = 0xff445566.toInt()
        override val descriptionTextColor = 0xff778899.toInt()
        override val background: Drawable? = ColorDrawable(0)
        override val cTABackground: Drawable? = null
        override val tagBackground: Drawable? = null
        override val tagTextColor = 0
        override val cTAElevation = 0
        override val titleBackground: Drawable? = null
        override val iconBackground: Drawable? = ColorDrawable(0xff00aa00.toInt())
        override fun shimmerEnabled() = true
    }

    @Test
    fun aPlaceholderInAHostLayoutRendersTheMaterialWithItsStyleAndAShimmeringCta() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = page.get()
        val compat = ArmadaViewCompat(activity)
        // The placeholder is the page's content, so it is attached when bound and detached when
        // the content is replaced below.
        activity.setContentView(compat)
        val style = ShimmerStyle()
        compat.setMaterialViewStyle(style)

        assertTrue(compat.setMaterial(material(TextAd("Title", "Body", "Go")), "", Armada()))
        assertEquals(0xff112233.toInt(), compat.findViewById<TextView>(R.id.material_title).currentTextColor)
        assertEquals(0xff445566.toInt(), compat.findViewById<TextView>(R.id.material_cta).currentTextColor)
        // The style's icon drawable is set as it is, which is checked by identity.
        assertSame(style.iconBackground, compat.findViewById<View>(R.id.material_icon).background)
        val gleam = compat.findViewById<ArmadaGleamView>(R.id.material_cta_gleam)
        assertEquals(View.VISIBLE, gleam.visibility)
        // the gleam starts once it has its size, and stops when the view goes away
        assertFalse(gleam.isShimmering())
        // An exact width of 320 and a free height give the gleam a size, which it needs before it
        // starts.
        compat.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        compat.layout(0, 0, 320, compat.measuredHeight)
        assertTrue(gleam.isShimmering())
        // Replacing the content detaches the placeholder, which stops the gleam.
        activity.setContentView(View(activity))
        assertFalse(gleam.isShimmering())
        page.pause().stop().destroy()
    }

    @Test
    fun aMediaViewKeepsTheBannerRatioAndTheAlbumStyleShowsTwoTiltedCopies() {
        val armada = Armada()
        // The url is empty and the size is 300 by 150, so only the 2 to 1 ratio matters here.
        val banner = NativeAd.Image("", 300, 150)
        val media = armada.createMaterialMediaView()!!
        media.setEmbeddedMaterial(material(TextAd("T", null, null, banner)))
        val view = media.view
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // At 600 wide, the 2 to 1 ratio gives 600 × 150 / 300 = 300 high.
        assertEquals(300, view.measuredHeight)

        val album = armada.createMaterialMediaView()!!
        album.setMediaStyle(MediaStyle.MEDIA_STYLE_ALBUM)
        album.setEmbeddedMaterial(material(TextAd("T", null, null, banner)))
        val albumView = album.view as ViewGroup
        albumView.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        albumView.layout(0, 0, 500, albumView.measuredHeight)
        // The album view's first child holds the two copies, with the top one first.
        val frame = albumView.getChildAt(0) as RelativeLayout
        val top = frame.getChildAt(0)
        val bottom = frame.getChildAt(1)
        // At 500 wide each copy is 400 by 200, keeping the 2 to 1 ratio, and the two copies lean 8
        // degrees in opposite directions.
        assertEquals(400, top.layoutParams.width)
        assertEquals(200, top.layoutParams.height)
        assertEquals(-8f, top.rotation)
        assertEquals(8f, bottom.rotation)
    }
}
