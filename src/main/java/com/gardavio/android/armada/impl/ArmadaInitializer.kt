/*
 * Holds process-wide singletons (the IArmada, host context, utility, data collector and sampling
 * client) and wires the framework together at startup. initialize stores the collaborators,
 * installs a crash handler, initialises the Armada manager with every PLF value as a platform,
 * attaches the event logger and popup display, builds the sampling client, then initialises Metis
 * and registers the activity tracker. StatisticAssist and ActivityLifecycleTracker read and write
 * these fields directly, so initialize has to run before they are used.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.content.Context

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.sampling.SamplingClient
import com.gardavio.android.sampling.api.ISamplingClient
import com.gardavio.android.sampling.controller.SamplingSettings
import com.gardavio.metis.Metis

import java.lang.ref.WeakReference

/**
 * Function:用于初始化底层框架需要的资源,这里是配置资源实现方式入口
 */
internal object ArmadaInitializer {

    var sArmada: IArmada? = null
    var hostContext: Context? = null
    var sUtility: IUtility? = null
    var mForegroundActivity: WeakReference<Activity>? = null
    var mLastCreatedActivity: WeakReference<Activity>? = null

    // 测试广告ID
    var admobDeviceId: String? = null
    var facebookDeviceId: String? = null
    var testDeviceAdvertisingIds: List<String>? = null
    var flurryTestAdEnabled = false
    var flurryLogEnabled = false
    // 測試unity广告ID
    var unityTestAdEnabled = false
    var unityGameId: String? = null

    var sDataCollect: IArmadaDataCollector? = null

    var sSamplingClient: ISamplingClient? = null

    fun initialize(
        armada: IArmada,
        hostContext: Context,
        appContext: Context,
        dataCollect: IArmadaDataCollector,
        utils: IUtility
    ) {
        // Passing null settings makes the second overload call the initArmadaManager variant that
        // takes no settings.
        initialize(armada, hostContext, appContext, null, dataCollect, utils)
    }

    fun initialize(
        armada: IArmada,
        hostContext: Context,
        appContext: Context,
        settings: IMaterialSettings?,
        dataCollect: IArmadaDataCollector,
        utils: IUtility
    ) {
        // Copies every PLF enum constant, in declaration order, into a list of IPlatform that is
        // handed to initArmadaManager.
        val plfs = ArrayList<IPlatform>()
        for (item in PLF.values()) {
            plfs.add(item)
        }

        // These fields are assigned before the crash handler and manager setup, so they already
        // hold values while those later steps run.
        ArmadaInitializer.hostContext = hostContext
        sUtility = utils
        sDataCollect = dataCollect
        sArmada = armada
        //1.设置未捕获异常捕获器 Init the crash catcher
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(hostContext, dataCollect))

        //2.初始化Armada    Init the Armada
        if (settings == null) {
            armada.initArmadaManager(hostContext, appContext, plfs, dataCollect, utils)
        } else {
            armada.initArmadaManager(hostContext, appContext, plfs, settings, dataCollect, utils)
        }
        armada.setFBEventLogger(FacebookEventRecorder())
        armada.setPopupDisplay(ArmadaPopupDisplay())

        //3.初始化采样客户端    Init the sampling client
        sSamplingClient = SamplingClient()
            .initContext(hostContext)
            .initServer(ServerInfoProvider(utils))
            .initListener(SampleReportListener())

        SamplingSettings().setSamplingRatio(StringFog.decrypt(""), 1.0f)

        // Throws ClassCastException if the host context's applicationContext is not an
        // Application.
        val application = hostContext.applicationContext as Application

        //4.初始化Metis  the metis statistics is work :see MetisTracker
        Metis.getInstance().init(application, null, StatisticAssist())

        //各种被监听的Activity
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())

    }

    internal fun onSwitchUpdateEvent() {
        // The safe calls make this a no-op before initialize has set sArmada, or when
        // getArmadaManager returns null.
        sArmada?.getArmadaManager()?.onSwitchUpdateEvent()
    }

}
