package com.dorvitec.business.func

import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.R
import com.dorvitec.business.func.material.resume.WKBaseResumePreActivity
import com.`fun`.pocket.games.MainActivity
import com.gardavio.android.armada.api.MtrErCd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A class of its own: the resume material watches the activities of the first application it meets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class ResumeMaterialTest {

    @Test
    fun goingToTheBackgroundRequestsTheResumeMaterialAndItsPrePageOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause().stop()
        // the resume material (1003) is requested; with no network the armada refuses it
        assertEquals(MtrErCd.NT, Fluyt.getArmadaManager().getMaterialErrorCode(1003))
        // the page before the resume material takes the host's fragment provider, which gives none
        val pre = Robolectric.buildActivity(WKBaseResumePreActivity::class.java).setup().get()
        assertEquals(0, pre.findViewById<ViewGroup>(R.id.fl_container).childCount)
    }
}
