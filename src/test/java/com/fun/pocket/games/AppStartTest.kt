/*
 * Starts the whole app under Robolectric with PocketGamesApplication and checks three paths. The
 * launcher screen must hand on to MainActivity, and each shipped backup material config must give
 * its space a working loader. A push notification's click intent must also be consumed by the
 * launch screen. The first and last tests use the app's own activities and the system services as
 * Robolectric shadows them, while the middle one starts the material manager with in-memory
 * settings.
 */
package com.`fun`.pocket.games

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.dorvitec.business.func.opa.OpaAction
import com.dorvitec.business.func.opa.OpaPushAction
import com.dorvitec.business.func.opa.OpaPushSchema
import com.dorvitec.business.func.opa.WKBaseOpaHandler
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.loader.LoaderRuns
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.MaterialLoader
import com.gardavio.android.armada.sdk.MemorySettings
import com.gardavio.android.armada.startArmada
import com.nip.s.PushMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
@Config(application = PocketGamesApplication::class)
class AppStartTest {

    @Test
    fun appStartsAndLaunchScreenGoesOnToMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The application Robolectric created must be the one wwkk hands out.
        assertSame(app, wwkk.app())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Resolves the manifest's MAIN/LAUNCHER entry, which must be LaunchActivity.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first()
        assertEquals(LaunchActivity::class.java.name, info.activityInfo.name)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        // the enter-skip screen counts down on a timer of its own, in real time, then the app goes on
        assertNotNull(launch.findViewById<View>(R.id.av_launch_ad_container))
        // Each step sleeps in real time and advances the looper clock by the same amount, so both
        // the real-time countdown and posted handlers move on. Polling stops at the first started
        // activity or after eight seconds.
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 8000
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            next = shadowOf(app).nextStartedActivity
        }
        assertNotNull(next)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(launch.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Four seconds of looper time let delayed work in MainActivity run before the test checks
        // that the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(!main.isFinishing)
    }

    @Test
    fun shippedBackupConfigsGiveEachSpaceALoaderOfItsNamedType() {
        // settings kept in memory, as a host may hand them: the default ones keep nothing under their hidden names
        startArmada(settings = MemorySettings().settings)
        val manager = ArmadaManager.instance
        // Installs every backup config that PocketGamesBConfig ships, keyed by space.
        for ((space, config) in PocketGamesBConfig().getBackupMaterialConfigs()!!) {
            manager.setBackupMaterialConfig(space, config)
        }
        // Spaces 1001 to 1004 are checked, and each gets its own request and failure flag.
        for (space in listOf(1001, 1002, 1003, 1004)) {
            // attached to the space's source past the armada's network check (the connectivity service is hidden)
            var failed = false
            val request = MaterialLoader(space).apply {
                setCallback(object : LoadMaterialCallBack {
                    override fun onFinished() {}
                    override fun onFailed() { failed = true }
                })
            }
            manager.findAdsSource(space)!!.attachRequest(app(), request, 5000)
            // Waits up to three seconds for onFailed, the outcome expected without a network.
            LoaderRuns.idleUntil(3000) { failed }
            // the config's loader took the request and found no network: no fill, not "no loader" (8003)
            assertEquals(MtrErCd.NF, manager.getMaterialErrorCode(space))
            // 0 means the config itself raised no error for the space.
            assertEquals(0, manager.getMaterialConfigErrorCode(space))
        }
    }

    @Test
    fun anOpaNotificationOpenedOnTheLaunchScreenIsHandedToThePushHandlers() {
        val app = app()
        // A schema with an open-URL action is shown as a notification through the SHOW path.
        val schema = OpaPushSchema().apply {
            title = "Level 7 unlocked"
            action = OpaPushAction().apply {
                actionType = OpaAction.OPEN_URL.ordinal
                actionUrl = "https://example.invalid/level/7"
            }
        }
        WKBaseOpaHandler.handleOpaMessage(app, PushMeta(), schema, WKBaseOpaHandler.HandleType.SHOW)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification's content PendingIntent is unwrapped to the Intent it would deliver,
        // which must carry exactly one extra.
        val click = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        assertEquals(1, click.extras!!.size())

        // the push handlers take the click info off the intent (FPushUtil first: its hidden keys are "" as well)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, click).create().get()
        // Creating the launch screen with that intent must leave it without extras, which shows
        // the handlers removed the click info.
        assertNull(launch.intent.extras)
    }

    private fun app() = RuntimeEnvironment.getApplication()
}
