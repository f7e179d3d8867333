package com.`fun`.pocket.games

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
        assertSame(app, wwkk.app())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first()
        assertEquals(LaunchActivity::class.java.name, info.activityInfo.name)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        val next = shadowOf(app).nextStartedActivity
        assertNotNull(next)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(launch.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(!main.isFinishing)
    }
}
