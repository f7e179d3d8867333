package com.`fun`.pocket.games

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The start of the app: Robolectric creates the manifest's Application, then the MAIN/LAUNCHER activity is built,
 * the main looper runs on, and every activity the app starts is followed and shown (its name and the texts of its
 * views). Run with `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PocketGamesApplication::class) // the tests run on a plain Application (robolectric.properties)
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()
        if (info == null) {
            println("No MAIN/LAUNCHER activity in the manifest")
            return
        }
        var intent: Intent? = launcher.setClassName(app.packageName, info.activityInfo.name)
        var screens = 0
        while (intent != null && screens < MAX_SCREENS) {
            val name = intent.component?.className ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<out Activity>
            val controller = Robolectric.buildActivity(type, intent).setup()
            screens++
            runLooper()
            show(controller.get())
            intent = shadowOf(app).nextStartedActivity
            if (intent == null) {
                // the app may start its next screen later (time-outs, material requests)
                runLooper()
                intent = shadowOf(app).nextStartedActivity
            }
        }
        println("Screens shown: $screens")
    }

    // the app's handlers run on the looper's clock, its timers (the enter-skip count-down) in real time
    private fun runLooper() {
        repeat((STEP_SECONDS * 10).toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(activity: Activity) {
        println("Screen: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        if (texts.isEmpty()) {
            println("  (no texts)")
        }
        texts.forEach { println("  text: $it") }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view is TextView && !view.text.isNullOrEmpty()) {
            texts.add("${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTexts(view.getChildAt(i), texts)
            }
        }
    }

    companion object {
        private const val MAX_SCREENS = 10
        private const val STEP_SECONDS = 6L
    }
}
