/*
 * Supplies fixed host objects and a start routine for the Robolectric tests in this package.
 * TestUtility answers every host query with a constant, mostly empty strings, nulls or false.
 * TestCollector keeps only the key or name of each data call, so tests can count events by key.
 * startArmada builds a fresh Armada and passes the test application as both context arguments,
 * along with the collector and utility. It then runs the main looper, so work the start posts is
 * done before the test goes on.
 */
package com.gardavio.android.armada

import android.app.NotificationChannel
import android.content.Context
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** What the host hands the armada at its start, for tests: a utility with no server and a collector that keeps each event. */
class TestUtility : IUtility {
    /**
     * A fixed package name and ids of "1" are the only non-empty strings this utility returns;
     * every other answer is empty, null or false.
     */
    override fun getEditorPackageName(): String = "com.fun.pocket.games"
    override fun getAppId(): String = "1"
    override fun getVersionCode(): String = "1"
    override fun getInputType(): String = ""
    override fun getServerRegion(): String = ""
    override fun getServerUrl(): String = ""
    override fun getToken(): String = ""
    override fun getForegroundApp(): String = ""
    override fun getChannelCode(): String = ""
    override fun getRecommendChannelCode(): String = ""
    override fun getFluytVersionCode(): String = "1"
    override fun getNotificationChannel(): NotificationChannel? = null
    override fun getDVCServerUrl(): String = ""
    override fun getCDNServerUrl(): String = ""
    override fun foregroundAppSense(): Boolean = false
    override fun tkOn(): Boolean = false
    override fun forcePersonalizedMaterial(context: Context): Boolean = false
    override fun getCertificateFilePath(): String? = null
    override fun getCertificatePassword(): String? = null
    override fun getCertificatePathType(): String? = null
    override fun getConfigAssist(): IConfigAssist? = null
    override fun ignoreSSLCertificate(): Boolean = false
    override fun optionalUsageEnabled(): Boolean = false
}

class TestCollector : IArmadaDataCollector {
    /**
     * Only keys are kept, and values and parameter maps are dropped, so a test can check how often
     * a key was sent but not what it carried.
     */
    val events = mutableListOf<String>()
    override fun recordData(key: String, value: String) { events.add(key) }
    override fun recordData(key: String, value: Int) { events.add(key) }
    override fun recordData(key: String, value: Boolean) { events.add(key) }
    override fun recordData(key: String, params: MutableMap<String, Any>) { events.add(key) }
    override fun recordData(key: String, value: String, params: MutableMap<String, Any>) { events.add(key) }
    override fun recordInternalData(key: String, value: String) { events.add(key) }
    override fun recordInternalData(key: String, value: Int) { events.add(key) }
    override fun recordInternalData(key: String, value: Boolean) { events.add(key) }
    override fun recordInternalData(key: String, params: MutableMap<String, Any>) { events.add(key) }
    override fun recordGdprData(name: String, params: MutableMap<String, Any>) { events.add(name) }
}

/**
 * Starts the armada as the program does, on this test's application. The manager starts once a process and the
 * methods of a test class share one, so the start flag is cleared first.
 */
fun startArmada(
    collector: IArmadaDataCollector = TestCollector(),
    utility: IUtility = TestUtility(),
    settings: IMaterialSettings? = null
): Armada {
    ArmadaManager.sInitialized = false
    val app = RuntimeEnvironment.getApplication()
    val armada = Armada()
    // A null settings picks the initializer overload without material settings; otherwise the
    // settings go in ahead of the collector and utility.
    if (settings == null) {
        ArmadaInitializer.initialize(armada, app, app, collector, utility)
    } else {
        ArmadaInitializer.initialize(armada, app, app, settings, collector, utility)
    }
    // Idling runs the tasks already queued on the main looper, so what the start posted there has
    // finished when the armada is returned.
    ShadowLooper.idleMainLooper()
    return armada
}
