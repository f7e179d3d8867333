package com.gardavio.android.armada.sdk

import android.app.Activity
import android.content.ContextWrapper
import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.TestUtility
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.startArmada
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ArmadaManagerTest {
    private val memory = MemorySettings()
    private lateinit var manager: IArmadaManager

    @Before
    fun start() {
        manager = startArmada(settings = memory.settings).getArmadaManager()
    }

    @Test
    fun updateSwitchesFetchesOnlyWhileASwitchOfAnInternalSpaceIsUnknown() {
        manager.createStripSource(61)
        manager.setInternalSpace(61, true)
        memory.settings.setSwitch(61, 3)
        manager.updateSwitches()
        assertEquals(0L, memory.settings.switchConfigLastRequestTime)

        memory.settings.setSwitch(61, 0)
        manager.updateSwitches()
        assertTrue(memory.settings.switchConfigLastRequestTime > 0)
        val deadline = System.currentTimeMillis() + 5000
        while (memory.settings.switchConfigRequestTimes == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        manager.setInternalSpace(61, false)

        // no server is configured: the fetch fails with 8004 and counts one more request for the back-off
        assertEquals(8004, manager.getSwitchConfigErrorCode(61))
        assertEquals(1, memory.settings.switchConfigRequestTimes)
    }

    @Test
    fun isFunctionEnabledReadsStoredSwitchesAndTheSwitchErrorCodeFallsBackTo8001() {
        memory.settings.setSwitch(71, 3)
        memory.settings.setSwitch(72, 2)
        memory.settings.setSwitch(73, 1)
        assertTrue(manager.isFunctionEnabled(71, false))
        assertFalse(manager.isFunctionEnabled(72, true))
        assertTrue(manager.isFunctionEnabled(73, true))
        assertFalse(manager.isFunctionEnabled(74, false))

        // a switch neither on nor off without an error is reported as 8001; a known switch reports the stored error
        assertEquals(8001, manager.getSwitchConfigErrorCode(73))
        assertEquals(0, manager.getSwitchConfigErrorCode(71))
        memory.settings.switchConfigErrorCode = 500
        assertEquals(500, manager.getSwitchConfigErrorCode(73))
    }

    @Test
    fun materialsAreShowableOnlyWhileAnActivityOfTheAppIsInFront() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(manager.isShowable(1))
        page.pause()
        assertTrue(manager.isShowable(1))
        page.stop()
        assertFalse(manager.isShowable(1))
        page.destroy()
    }

    @Test
    fun materialLivesLeftByTheLastRunAreFlushedAtStartAndTheAliveTimeIsKept() {
        memory.settings.saveMaterialLife(
            """{"material_lives":[{"space":3,"placement":"p","request_time":1,"fill_time":2,"search_id":"s"}]}"""
        )
        memory.settings.setAliveTime(5L)
        startArmada(settings = memory.settings, utility = object : IUtility by TestUtility() {
            override fun optionalUsageEnabled() = true
        })
        val deadline = System.currentTimeMillis() + 5000
        while (memory.settings.lastAliveTime == 5L && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals("""{"material_lives":[]}""", memory.settings.readMaterialLife())
        assertTrue(memory.settings.lastAliveTime > 5L)
    }

    @Test
    fun personalizedMaterialConsentIsStoredAndReadBack() {
        val armada = Armada()
        assertEquals(-1, armada.allowPersonalizedMaterial())
        armada.allowPersonalizedMaterial(true)
        assertEquals(1, armada.allowPersonalizedMaterial())
        armada.allowPersonalizedMaterial(false)
        assertEquals(0, armada.allowPersonalizedMaterial())
    }

    @Test
    fun backupConfigsAreKeptAndVersionTimestampsTakeTheLaterOfTheirTwoStamps() {
        assertFalse(manager.hasBackupMaterialConfig(91))
        manager.setBackupMaterialConfig(91, "{}")
        assertTrue(manager.hasBackupMaterialConfig(91))

        memory.settings.setFunctionConfigVersionTimestamp(91, 7L)
        memory.settings.setFunctionConfigConfigTimestamp(91, 9L)
        memory.settings.setMaterialConfigVersionTimestamp(91, 8L)
        memory.settings.switchConfigVersionTimestamp = 6L
        assertEquals(9L, manager.getFunctionConfigVersionTimestamp(91))
        assertEquals(8L, manager.getArmadaConfigVersionTimestamp(91))
        assertEquals(6L, manager.switchConfigVersionTimestamp)
    }

    @Test
    fun aDepositedMaterialIsWithdrawnOnce() {
        val material = Proxy.newProxyInstance(IMaterial::class.java.classLoader, arrayOf(IMaterial::class.java)) { _, _, _ -> null } as IMaterial
        manager.depositMaterial(5L, material)
        assertNull(manager.withDrawMaterial(6L))
        assertSame(material, manager.withDrawMaterial(5L))
        assertNull(manager.withDrawMaterial(5L))
    }

    @Test
    fun aRequestClearsTheLastErrorAndRefusesAutoCacheTypes() {
        ErrorCodeRegistry.setErrorCode(81, 8002)
        assertEquals(MtrErCd.CFG, manager.getMaterialErrorCode(81))
        assertEquals(8002, manager.getMaterialConfigErrorCode(81))

        var failed = false
        manager.requestMaterial(81, object : LoadMaterialCallBack {
            override fun onFinished() {}
            override fun onFailed() { failed = true }
        })
        ShadowLooper.idleMainLooper()
        assertTrue(failed)
        assertEquals(MtrErCd.NT, manager.getMaterialErrorCode(81))
        assertEquals(0, manager.getMaterialConfigErrorCode(81))

        for (type in listOf(MtrRqTp.AT, MtrRqTp.RF)) {
            try {
                manager.requestMaterial(81, null, type, null)
                fail("$type accepted")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun aHostContextThatIsNotTheApplicationStartsTheManagerToo() {
        ArmadaManager.sInitialized = false
        val app = RuntimeEnvironment.getApplication()
        ArmadaInitializer.initialize(Armada(), ContextWrapper(app), app, memory.settings, TestCollector(), TestUtility())
        assertTrue(ArmadaManager.sInitialized)
    }
}
