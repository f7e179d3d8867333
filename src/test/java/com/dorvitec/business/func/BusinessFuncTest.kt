/*
 * Checks business functions wired up at app start: data points forwarded to Firebase Analytics,
 * the registered managers, the DMP age record and deep-link routing. In the first case,
 * ShadowAnalytics replaces FirebaseAnalytics.logEvent and keeps event names in a companion list
 * shared by all instances. The deep-link cases register LinkData that maps a nickname to an
 * activity class, then read the started intent from Robolectric's shadow application.
 */
package com.dorvitec.business.func

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.func.dmp.InfoData.AgeGroup
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManagerImpl
import com.dorvitec.business.func.firebase.dynamiclink.LinkData
import com.dorvitec.business.func.firebase.dynamiclink.OnLinkReceiveListener
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.wwkk
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class BusinessFuncTest {

    class Target : Activity()

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Keeps the names of the events that reach Firebase Analytics. */
    @Implements(FirebaseAnalytics::class)
    class ShadowAnalytics {
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events.add(name)
        }

        companion object {
            /**
             * Kept in the companion so the names outlive any analytics instance. The list is never
             * cleared, so the test checks only last().
             */
            val events = ArrayList<String>()
        }
    }

    @Test
    @Config(shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
    fun dataPointReachesFirebaseUnderItsWholeName() {
        // the prefix to cut is hidden (""): the name is kept whole
        wwkk.dp().record("level_complete", "7")
        assertEquals("level_complete", ShadowAnalytics.events.last())
    }

    @Test
    fun appStartRegistersFuncServicesAndPlugsArmada() {
        assertTrue(wwkk.fluyt() is FluytManagerImpl)
        assertFalse(Fluyt.armada is EmptyArmada)
        assertNotNull(wwkk.Ext.dmpManager)
        assertNotNull(DynamicLinkManagerImpl.sInstance)
    }

    @Test
    fun dmpRecordAgeStoresBirthdayAndGroups() {
        val dmp = wwkk.Ext.dmpManager!!
        // Year 1990, month 5 and day 17 give 19900517, that is year × 10000 + month × 100 + day.
        dmp.recordAge(1990, 5, 17)
        assertEquals("19900517", dmp.birthday.toString())
        dmp.recordAge(AgeGroup.AGE_25_34)
        // With current year Y and the group's lower bound of 25, the expected birthday is January
        // 1 of Y − 24, written as (Y − 24) × 10000 + 101.
        val year = Calendar.getInstance()[Calendar.YEAR] - 25 + 1
        assertEquals((year * 10000 + 101).toString(), dmp.birthday.toString())

        assertEquals(AgeGroup.AGE_0_17, AgeGroup.CREATE(17))
        assertEquals(AgeGroup.AGE_18_24, AgeGroup.CREATE(18))
        assertEquals(AgeGroup.AGE_65_PLUS, AgeGroup.CREATE(99))
        // Ages below 18, negative ones included, fall in AGE_0_17; 99 falls in the open top group.
        assertEquals(AgeGroup.AGE_0_17, AgeGroup.CREATE(-3))
    }

    @Test
    fun deepLinkOpensRegisteredTargetWithQueryAndTellsListener() {
        val received = ArrayList<Pair<String, Map<String, String>>>()
        val links = DynamicLinkManagerImpl.sInstance!!
        links.registerLinkData(listOf(LinkData("promo", Target::class.java)))
        links.setOnLinkReceiveListener(object : OnLinkReceiveListener {
            override fun onLinkReceived(nickName: String, params: Map<String, String>) {
                received.add(nickName to params)
            }
        })

        // The first path segment, promo, picks the registered target. The query x=1 becomes a
        // string extra on the intent and the params map given to the listener.
        DeepLinkHandler().handleDeepLink(app, Uri.parse("https://example.invalid/promo?x=1"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Target::class.java.name, started.component!!.className)
        assertEquals("1", started.getStringExtra("x"))
        assertEquals("promo" to mapOf("x" to "1"), received.single())
    }

    @Test
    fun deepLinkWithoutPathOrUnknownNameLaunchesMain() {
        DynamicLinkManagerImpl.sInstance!!.registerLinkData(listOf(LinkData("promo", Target::class.java)))
        val main = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component
        // Neither an empty path nor an unregistered name finds a target, so both fall back to the
        // package's launch intent. The uri serves as the assertion message.
        for (uri in listOf("https://example.invalid", "https://example.invalid/other")) {
            DeepLinkHandler().handleDeepLink(app, Uri.parse(uri))
            val started: Intent = shadowOf(app).nextStartedActivity
            assertEquals(uri, main, started.component)
        }
    }
}
