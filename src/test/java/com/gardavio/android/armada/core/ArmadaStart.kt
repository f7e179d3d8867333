package com.gardavio.android.armada.core

import com.gardavio.android.armada.TestCollector
import com.gardavio.android.armada.TestUtility
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the armada as the program does, on this test's application. The manager is a process-wide singleton
 * that starts once, so its start flag is cleared before and after each test that starts it.
 */
internal fun startArmada(collector: TestCollector = TestCollector(), utility: IUtility = TestUtility()): TestCollector {
    val app = RuntimeEnvironment.getApplication()
    ArmadaManager.sInitialized = false
    ArmadaInitializer.initialize(Armada(), app, app, collector, utility)
    ShadowLooper.idleMainLooper()
    return collector
}

internal fun stopArmada() {
    ArmadaManager.sInitialized = false
}
