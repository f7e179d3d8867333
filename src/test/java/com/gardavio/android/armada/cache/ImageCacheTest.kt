/*
 * Checks how the bitmap cache fetches, shrinks, shows and frees material icons. Each test starts
 * the armada, then serves one 400 by 400 PNG from a local HTTP server at /icon.png and answers 404
 * for any other path, counting both. Loading is asynchronous, so results are awaited by polling
 * while the main looper is idled. The second test avoids the network by overriding decodeBitmap,
 * and it drives the cache's waiting and rekeying calls directly.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.cms.CmsNativeMaterial
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.startArmada
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {

    private lateinit var server: HttpServer
    /**
     * Both counters are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    @Volatile private var downloads = 0
    @Volatile private var misses = 0

    @Before
    fun setUp() {
        startArmada()
        // The image is far larger than the icon bound, so the test can see that it was shrunk when
        // decoded.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system choose a free port, which is read back later from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            if (exchange.requestURI.path == "/icon.png") {
                downloads++
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            } else {
                misses++
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private class IconAd(private val url: String) : NativeAd() {
        override fun getIcon() = Image(url, 400, 400)
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so results posted
     * there are delivered. On timeout it just returns, and the assertion that follows fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun anIconIsDownloadedDecodedWithinTheIconBoundsShownAndReleasedWithItsMaterialOrPage() {
        val base = "http://127.0.0.1:${server.address.port}"
        val app = RuntimeEnvironment.getApplication()
        val ad = EmbeddedMaterialAd(AdConfig2(71), CmsNativeMaterial(IconAd("$base/icon.png")), 0L, 0)
        val view = ImageView(app)
        ad.loadIcon(view)
        waitFor { view.drawable != null }

        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // The bound is 96 dp in pixels. At density 1.0 that is 96, so the 400 pixel source must
        // come out between 1 and 96 wide.
        val maxSide = (96 * app.resources.displayMetrics.density).toInt()
        assertTrue(bitmap.width in 1..maxSide)
        assertEquals(1, downloads)

        // the same url asked again for the same view is not asked for again
        ad.loadIcon(view)
        ShadowLooper.idleMainLooper()
        assertEquals(1, downloads)

        ad.destroy()
        ShadowLooper.idleMainLooper()
        // Destroying the material leaves the drawable on the view but with no bitmap, which is how
        // release is checked.
        assertNull((view.drawable as BitmapDrawable).bitmap)

        // an icon shown in a page is released when the page is destroyed
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val inPage = ImageView(page.get())
        EmbeddedMaterialAd(AdConfig2(73), CmsNativeMaterial(IconAd("$base/icon.png")), 0L, 0).loadIcon(inPage)
        waitFor { inPage.drawable != null }
        assertNotNull((inPage.drawable as BitmapDrawable).bitmap)
        page.pause().stop().destroy()
        assertNull((inPage.drawable as BitmapDrawable).bitmap)

        // a url the server does not have leaves the view empty
        val missing = EmbeddedMaterialAd(AdConfig2(72), CmsNativeMaterial(IconAd("$base/none.png")), 0L, 0)
        val empty = ImageView(app)
        missing.loadIcon(empty)
        waitFor { misses == 1 }
        // After the miss is counted, the test sleeps and idles once more, so a late result for the
        // failed load would have landed before the view is checked.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertNull(empty.drawable)
    }

    @Test
    fun aViewWaitingForAFileThatIsAlreadyBeingDecodedGetsItsBitmap() {
        val app = RuntimeEnvironment.getApplication()
        val cache = object : BitmapCache(app) {
            // Every key decodes to a fresh 4 by 4 bitmap, so no file or server is involved.
            override fun decodeBitmap(key: String, maxWidth: Int, maxHeight: Int): Bitmap? =
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        }
        val ad = EmbeddedMaterialAd(AdConfig2(74), CmsNativeMaterial(IconAd("/f.png")), 0L, 0)
        val loading = ImageView(app)
        val waiting = ImageView(app)
        cache.requestBitmap("/f.png", ImageRequest(ad, loading, "/f.png", MaterialImageType.Ic), MaterialImageType.Ic)
        // The second view waits under the url key. Rekeying moves it onto the file path that is
        // already being decoded, and both views must then get a bitmap.
        cache.addWaitingCallback("http://x/f.png", ImageRequest(ad, waiting, "http://x/f.png", MaterialImageType.Ic))
        cache.rekeyWaitingCallbacks("http://x/f.png", "/f.png", MaterialImageType.Ic)
        waitFor { loading.drawable != null && waiting.drawable != null }
        assertNotNull(waiting.drawable)
    }
}
