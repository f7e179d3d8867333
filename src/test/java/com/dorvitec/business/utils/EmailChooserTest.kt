/*
 * Checks that EmailChooser, shown over a real MainActivity, falls back to a toast when nothing on
 * the Robolectric device handles the mail intent.
 */
package com.dorvitec.business.utils

import com.dorvitec.business.R
import com.`fun`.pocket.games.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class EmailChooserTest {

    @Test
    fun withoutAMailAppTheUserIsToldTheAddress() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EmailChooser(activity, "support@example.invalid").show()
        // The expected toast text is the feedback_error string, then a space, then the address.
        assertEquals(activity.getString(R.string.feedback_error) + " support@example.invalid", ShadowToast.getTextOfLatestToast())
    }
}
