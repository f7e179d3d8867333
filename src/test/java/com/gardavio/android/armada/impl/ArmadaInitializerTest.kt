package com.gardavio.android.armada.impl

import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.TestUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ArmadaInitializerTest {

    @Test
    fun initializeStartsTheArmadaAndARequestAnswersItsCallback() {
        val app = RuntimeEnvironment.getApplication()
        val armada = Armada()
        ArmadaInitializer.initialize(armada, app, app, TestCollector(), TestUtility())
        ShadowLooper.idleMainLooper()

        assertSame(app, ArmadaManager.sHostContext)
        val manager = armada.getArmadaManager()
        assertNotNull(manager)
        manager.createPopupSource(7)
        var result = ""
        manager.requestMaterial(7, object : LoadMaterialCallBack {
            override fun onFinished() { result = "finished" }
            override fun onFailed() { result = "failed" }
        })
        ShadowLooper.idleMainLooper()
        assertEquals("failed", result)
        assertEquals(MtrErCd.NT, manager.getMaterialErrorCode(7))
    }
}
