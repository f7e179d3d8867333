package com.gardavio.android.armada.impl

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.loader.LoaderRuns
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.startArmada
import com.gardavio.android.sampling.api.ISamplingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArmadaCarrierActivityTest {

    /** Keeps the internal records apart from the other events. */
    private class InternalCollector(private val all: TestCollector = TestCollector()) : IArmadaDataCollector by all {
        var internalRecords = 0
        override fun recordInternalData(key: String, params: MutableMap<String, Any>) { internalRecords++ }
    }

    private lateinit var app: Application
    private lateinit var armada: Armada
    private val collector = InternalCollector()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        armada = startArmada(collector)
    }

    /** An AdMob native material, loaded and wrapped for a popup as the sdk's InterstitialAdLoader does. */
    private fun loadedPopup(): EmbeddedMaterial {
        val loader = LoaderRuns.loaderOf(app, EbLDTP.am, "unit-1", AdConfig2(41))
        assertEquals("success", LoaderRuns.load(app, loader))
        return EmbeddedMaterial(loader.peekMaterial() as EmbeddedMaterialAd)
    }

    @Test
    fun showAsPopupStartsTheCarrierInANewTask() {
        loadedPopup().showAsPopup()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ArmadaCarrierActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun theCarrierShowsADepositedMaterialAndClosesIt() {
        val popup = loadedPopup()
        var closed = 0
        popup.setOnMaterialCloseListener(OnMaterialCloseListener { closed++ })
        armada.getArmadaManager().depositMaterial(7L, popup)
        val intent = Intent(app, ArmadaCarrierActivity::class.java)
            .putExtra(ArmadaCarrierActivity.materialIdExtra, 7L)

        val controller = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, intent).setup()
        val activity = controller.get()
        assertFalse(activity.isFinishing)
        assertNull(armada.getArmadaManager().withDrawMaterial(7L))
        assertEquals(1, activity.findViewById<RelativeLayout>(R.id.ad).childCount)

        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(1, closed)

        // Destroyed with the screen, the creative goes to quality review once.
        var samples = 0
        ArmadaInitializer.sSamplingClient = ISamplingClient { _, _ -> samples++ }
        controller.pause().stop().destroy()
        assertEquals(1, samples)
    }

    @Test
    fun theCarrierFinishesWhenNoMaterialWasDeposited() {
        val intent = Intent(app, ArmadaCarrierActivity::class.java)
            .putExtra(ArmadaCarrierActivity.materialIdExtra, 8L)
        val activity = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInternalSpaceShowsInTheViceCarrierWhichReportsItsSession() {
        val manager = armada.getArmadaManager()
        manager.createPopupSource(41)
        manager.setInternalSpace(41, true)
        loadedPopup().showAsPopup()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ViceArmadaCarrierActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_MULTIPLE_TASK != 0)

        assertEquals(1, sessionRecordsOfACarrierFor(41))
        assertEquals(0, sessionRecordsOfACarrierFor(42))
    }

    private fun sessionRecordsOfACarrierFor(space: Int): Int {
        val intent = Intent(app, ViceArmadaCarrierActivity::class.java).putExtra(BaseArmadaActivity.getExtraKey(), space)
        val controller = Robolectric.buildActivity(ViceArmadaCarrierActivity::class.java, intent).setup()
        val before = collector.internalRecords
        controller.pause().stop().destroy()
        return collector.internalRecords - before
    }
}
