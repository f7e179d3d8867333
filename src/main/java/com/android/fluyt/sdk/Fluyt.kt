/*
 * Holds process-wide SDK state in a singleton. initialize stores the application context, a
 * preferences helper and a main-thread handler, wraps the host's IFluytAssist, wires the data
 * collectors into CounterDPRecorder and RDPHelper, starts a background liveness thread and then
 * plugs in the Armada material engine. Until pluginArmada runs, armada and armadaManager are empty
 * placeholders. Configuration held in the internal lists and maps is replayed into the real
 * manager when it is plugged in. Consent for personalized material is saved in preferences and
 * pushed to armada, and per-process timing values are kept under keys that getPrefKey builds with
 * the short process name.
 */
package com.android.fluyt.sdk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IRDataCollector
import com.android.fluyt.function.FunctionConfigManager
import com.android.fluyt.utils.EmulatorDetector
import com.android.fluyt.utils.SharedPreferenceHelper
import com.android.fluyt.utils.TLog
import com.android.fluyt.utils.Utility
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.counter_dp.CounterDPRecorder
import com.r_dp.RDPHelper

object Fluyt {
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Consent

    const val CONSENT_NOT_ALLOWED = 0
    const val CONSENT_ALLOWED = 1
    const val CONSENT_UNKNOWN = -1

    /**
     * Name of the preferences file. getConsentStatus, setConsentStatus and initialize all build
     * SharedPreferenceHelper with it, so they read and write the same store.
     */
    private val PREF_FILENAME = StringFog.decrypt("")

    /**
     * Returns the stored consent value, or CONSENT_UNKNOWN (-1) when none was saved. The helper is
     * created lazily, so this also works before initialize has set sPrefs.
     */
    @Consent
    private fun getConsentStatus(): Int {
        var prefs = Fluyt.sPrefs
        if (prefs == null) {
            prefs = SharedPreferenceHelper(PREF_FILENAME).also {
                Fluyt.sPrefs = it
            }
        }

        return prefs.getInt(StringFog.decrypt(""), CONSENT_UNKNOWN)
    }

    /**
     * Saves the consent value with addInt into the store that getConsentStatus reads. It creates
     * the shared helper first if it does not exist yet.
     */
    private fun setConsentStatus(@Consent status: Int) {
        var prefs = Fluyt.sPrefs
        if (prefs == null) {
            prefs = SharedPreferenceHelper(PREF_FILENAME).also {
                Fluyt.sPrefs = it
            }
        }

        prefs.addInt(StringFog.decrypt(""), status)
    }

    /**
     * Reads from sPrefs with !!, so accessing it before initialize or a consent accessor has
     * created sPrefs throws NullPointerException.
     */
    @get:JvmName("referrerValue")
    val referrer: String?
        get() = sPrefs!!.getString(StringFog.decrypt(""))

    /**
     * Java-facing accessor. The property getter is renamed to referrerValue so that it does not
     * clash on the JVM with this explicit getReferrer.
     */
    @JvmStatic
    fun getReferrer(): String? = referrer

    /**
     * Set only inside initialize, where it is given a FluytAssistWrapper around the host's assist
     * rather than the raw object.
     */
    var assist: IFluytAssist? = null
        private set

    var fluytDataCollector: FluytDataCollector? = null

    var rDataCollector: IRDataCollector? = null

    var appCreateTime: Long = 0

    var startInitializeTime: Long = 0


    /**
     * Null until initialize or a consent accessor creates it. Most methods below dereference it
     * with !!.
     */
    var sPrefs: SharedPreferenceHelper? = null
    var hostContext: Context? = null
        private set

    private var sMainHandler: Handler? = null


    /**
     * Adds a space to a set, so duplicates are ignored. pluginArmada calls startAutoCache for each
     * space in the set at plug-in time; spaces added afterwards are not started by it.
     */
    internal fun addAutoCacheSpace(adSpace: Int) {
        mAutoCacheSpaces.add(adSpace)
    }

    internal fun removeAutoCacheSpace(adSpace: Int) {
        mAutoCacheSpaces.remove(adSpace)
    }



    /**
     * Stamps appCreateTime with the wall clock. The catch stops any failure from reaching the
     * host's onCreate and prints the trace only when TLog.DBG is set.
     */
    @JvmStatic
    fun withApplicationOnCreate(application: Application) {
        try {
            Fluyt.appCreateTime = System.currentTimeMillis()
        } catch (throwable: Throwable) {
            if (TLog.DBG) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Must run before most other members, because they dereference sPrefs, assist and
     * fluytDataCollector with !!. The same HourlyDP instance goes to both the assist wrapper and
     * the data collector. rDataCollector stays an empty placeholder until the real one is built,
     * and pluginArmada comes after assist and fluytDataCollector exist because it builds its
     * collectors from them.
     */
    @JvmStatic
    fun initialize(context: Context, assist: IFluytAssist) {
        startInitializeTime = System.currentTimeMillis()
        hostContext = context.applicationContext
        sProcessShortName = Utility.getCurrentProcessShortName(context)
        sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        sMainHandler = Handler(context.mainLooper)
        rDataCollector = EmptyRDataCollector()
        val hourDP = HourlyDP()
        Fluyt.assist = FluytAssistWrapper(assist).apply {
            setHourDP(hourDP)
        }

        // Receives the raw assist, not the wrapper, together with the application context.
        assist.initializeDP(hostContext!!)

        fluytDataCollector = FluytDataCollector(assist).apply {
            setHourDP(hourDP)
        }
        val counterDPAssist = CounterDPAssist(assist, fluytDataCollector!!)

        CounterDPRecorder.init(hostContext, counterDPAssist)
        val rdpAssist = RDPAssist(assist, fluytDataCollector!!)
        RDPHelper.getInstance()!!.init(rdpAssist)

        // The property is typed as the interface, so the next line casts it back to register the
        // observable on the instance just stored.
        rDataCollector = RDataCollector(rdpAssist)
        (rDataCollector as RDataCollector).registerRDataObservable(FirebaseRDP(assist))
        runAliveCheckThread()

        pluginArmada(Armada())
        // A flag saved in preferences limits the emulator check to the first initialize against
        // this store. The check runs on its own thread, so initialize does not wait for it.
        if (!sPrefs!!.getBoolean(StringFog.decrypt(""), false)) {
            sPrefs!!.setBoolean(StringFog.decrypt(""), true)
            Thread { EmulatorDetector.isRunOnEmulator(context) }.start()
        }
        recordFluytInit()
    }

    /**
     * Records one event with the state right after pluginArmada. It includes whether each of the
     * three built-in spaces is enabled (defaulting to false), the memory restriction flag, the
     * personalized setting and whether an assist is set.
     */
    private fun recordFluytInit() {
        val param = HashMap<String, Any>()
        param[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(PERSONAL_AD_TU,
                false).toString()
        param[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(3241,
                false).toString()
        param[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(3221,
                false).toString()
        param[StringFog.decrypt("")] = armadaManager.forbidFunctionForMemory().toString()
        param[StringFog.decrypt("")] = armada.allowPersonalizedMaterial()
        param[StringFog.decrypt("")] = (assist != null).toString()

        fluytDataCollector?.record(StringFog.decrypt(""), param)
    }


    @JvmStatic
    fun resetDefaultSetting() {
    }


    val isLSAutoOn: Boolean
        get() = false

    @JvmStatic
    fun enableLS(on: Boolean) {
    }

    val isLSEnabled: Boolean
        get() = false

    val isShowAppLS: Boolean
        get() = false

    @JvmStatic
    fun isShowAppLS(on: Boolean): Boolean {
        return false
    }

    @JvmStatic
    fun removeRecommendApp(pkgName: String) {
    }

    @JvmStatic
    fun addBlackRecommendApp(pkgName: String) {
    }

    @JvmStatic
    fun fluytShown(): Boolean {
        return false
    }


    @JvmStatic
    fun onStart(editorInfo: EditorInfo) {
    }

    @JvmStatic
    fun onFinish(editorInfo: EditorInfo) {
    }

    @JvmStatic
    fun onWindowShown() {
    }

    @JvmStatic
    fun onWindowHidden() {
    }

    @JvmStatic
    fun recordRecommendApp(pkgName: String) {
    }

    @JvmStatic
    fun appendRExtras(map: Map<String, Any?>) {
    }

    @JvmStatic
    fun destroy() {
    }


    /**
     * Guards runAliveCheckThread, so the preference reset and the liveness thread start at most
     * once per loaded object.
     */
    private var aliveCheckStarted = false
    /**
     * Captured when the object is first loaded. elapsedRealtime counts from boot, including sleep,
     * so durations derived from it are unaffected by wall-clock changes.
     */
    var sProcessStartTime = SystemClock.elapsedRealtime()
    var sProcessId = Process.myPid()
    var sProcessShortName: String? = null

    /**
     * Reports the values stored for this process name by the previous run, before resetProcessLife
     * overwrites them. If the first key reads 0, no event is recorded.
     */
    private fun recordLastProcessLife(processName: String?) {
        if (sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName)) == 0L) {
            return
        }

        val param = HashMap<String, Any>()
        param[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        param[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        param[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        param[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        fluytDataCollector?.record(StringFog.decrypt(""), param)
    }

    /**
     * Starts a fresh record for this process: one key takes sProcessStartTime and the other three
     * are set to 0. The liveness thread then updates them.
     */
    private fun resetProcessLife(processName: String?) {
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), sProcessStartTime)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
    }

    /**
     * Stores the milliseconds from process start to this call. For example, a start at 5,000 and a
     * call at 7,500 stores 2,500, under a key built from the plugin name and the short process
     * name.
     */
    fun setPluginLoadTime(pluginName: String) {
        val key = getPrefKey(String.format(StringFog.decrypt(""), pluginName), sProcessShortName)
        val loadDuration = SystemClock.elapsedRealtime() - sProcessStartTime
        sPrefs!!.setLong(key, loadDuration)
    }

    /**
     * Formats a key name together with a process name, so the same logical key is kept separately
     * for each process.
     */
    private fun getPrefKey(pref: String?, processName: String?): String {
        return String.format(StringFog.decrypt(""), pref, processName)
    }

    /**
     * Relies on sPrefs and sProcessShortName being set, which initialize does first. The previous
     * life is reported before the reset, because the reset overwrites the values being read.
     */
    private fun runAliveCheckThread() {
        if (aliveCheckStarted) {
            return
        }
        aliveCheckStarted = true

        recordLastProcessLife(sProcessShortName)
        resetProcessLife(sProcessShortName)


        // Keeps the process alive time up to date; gaps of more than three minutes between checks are counted separately
        Thread {
            var lastCheckTime = SystemClock.elapsedRealtime()
            // The loop has no exit, so the thread runs for the life of the process.
            while (true) {
                val curCheckTime = SystemClock.elapsedRealtime()
                sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), sProcessShortName),
                        curCheckTime - sProcessStartTime)
                // Normally this interval is about the sleep chosen on the previous pass. For
                // example, with a 60-second sleep, an interval of 200,000 ms adds 200,000 to one
                // counter and 1 to another.
                val interval = curCheckTime - lastCheckTime
                if (interval > 180000) {
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName),
                            interval)
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName), 1)
                }

                try {
                    // The polling interval widens as the process ages: 100 ms in the first 10 s, 1
                    // s up to a minute, 5 s up to five minutes, then 60 s.
                    if (curCheckTime - sProcessStartTime < 10 * 1000) {
                        Thread.sleep(100)
                    } else if (curCheckTime - sProcessStartTime < 60 * 1000) {
                        Thread.sleep(1000)
                    } else if (curCheckTime - sProcessStartTime < 5 * 60 * 1000) {
                        Thread.sleep(5 * 1000)
                    } else {

                        Thread.sleep(60 * 1000)
                    }
                } catch (e: InterruptedException) {
                    // An interrupt only cuts the sleep short, and the loop continues.
                    e.printStackTrace()
                }

                // Taken from before the sleep, so the next interval covers the sleep plus the
                // loop's own work.
                lastCheckTime = curCheckTime
            }
        }.start()

    }

    @JvmStatic
    fun addFunctionConfigAdSpace(adSpace: Int?) {
        FunctionConfigManager.getInstance().addAdSpace(adSpace)
    }

    @JvmStatic
    fun removeFunctionConfigAdSpace(adSpace: Int?) {
        FunctionConfigManager.getInstance().removeAdSpace(adSpace)
    }

    @JvmStatic
    fun onMaterialShow(adSpace: Int?) {
        FunctionConfigManager.getInstance().onMaterialShow(adSpace)
    }

    /**
     * A null adSpace makes the !! throw before FunctionConfigManager is reached.
     */
    @JvmStatic
    fun isFunctionalShowable(adSpace: Int?): Boolean {
        return FunctionConfigManager.getInstance().isShowable(adSpace!!)
    }

    /**
     * The decrease flag is passed through unchanged, and its effect is decided inside
     * FunctionConfigManager.
     */
    @JvmStatic
    fun isFunctionalShowable(adSpace: Int?, decrease: Boolean): Boolean {
        return FunctionConfigManager.getInstance().isShowable(adSpace!!, decrease)
    }

    /**
     * Saves the choice first and then forwards it to armada. Before pluginArmada, armada is the
     * EmptyArmada placeholder, and pluginArmada re-applies the saved value only when
     * mAllowPersonalizedMaterial is still CONSENT_UNKNOWN.
     */
    @JvmStatic
    fun allowPersonalizedMaterial(allow: Boolean) {
        if (allow) {
            setConsentStatus(CONSENT_ALLOWED)
        } else {
            setConsentStatus(CONSENT_NOT_ALLOWED)
        }
        armada.allowPersonalizedMaterial(allow)
    }

    /**
     * These collections hold configuration that pluginArmada replays into the real manager.
     * Nothing here clears them after the replay, so a second pluginArmada call applies them again.
     */
    private val mAutoCacheSpaces = HashSet<Int>()
    internal var mSourceInfoList = ArrayList<ArmadaSourceInfo>()
    internal var mArmadaClickInfoList = ArrayList<ArmadaClickInfo>()
    internal var mSwitchListeners: HashMap<Int, ISwitchListener> = HashMap<Int, ISwitchListener>()
    internal var mPendingRequests: HashMap<Int, LoadMaterialCallBack> =
        HashMap<Int, LoadMaterialCallBack>()
    internal var mInterruptTimes: HashMap<Int, Long> = HashMap<Int, Long>()
    internal var mPopUpTemplates: HashMap<Int, String> = HashMap<Int, String>()
    /**
     * Consent override that pluginArmada checks before the saved value. CONSENT_UNKNOWN means it
     * falls back to preferences.
     */
    internal var mAllowPersonalizedMaterial = CONSENT_UNKNOWN
    internal var PERSONAL_AD_TU = 3263
        private set

    /**
     * Starts as an empty placeholder, so calls made before pluginArmada do not hit null. The
     * JvmName keeps this getter from clashing with getArmada.
     */
    @get:JvmName("armadaValue")
    var armada: IArmada = EmptyArmada()
    @get:JvmName("armadaManagerValue")
    var armadaManager: IArmadaManager = EmptyArmadaManager()

    @JvmStatic
    fun getArmada(): IArmada = armada

    @JvmStatic
    fun getArmadaManager(): IArmadaManager = armadaManager

    /**
     * Does nothing while hostContext is null, that is, before initialize. assist and
     * fluytDataCollector must already be set, or the !! throws. Settings are applied in this
     * order: consent, sources with their internal flags, the three fixed spaces, auto-cache,
     * clickable views, switch listeners and then updateSwitches, pending requests, backup configs,
     * and finally pop-up templates.
     */
    fun pluginArmada(armada: IArmada) {
        hostContext?.let {
            val armadaDataCollector = ArmadaDataCollector(assist!!, fluytDataCollector!!)
            ArmadaInitializer.initialize(armada, it, it, armadaDataCollector, ArmadaUtility(assist!!))

            // The parameter shadows the property, so the Fluyt. prefix is needed for the
            // assignment. Later uses of plain armada read the parameter, which is by then the same
            // object.
            Fluyt.armada = armada
            armadaManager = armada.armadaManager
            Fluyt.armada.setDebugMode(assist!!.debugMode())

            // 设置个性化投放配置
            if (mAllowPersonalizedMaterial != CONSENT_UNKNOWN) {
                // An explicit override also rewrites the saved consent through
                // allowPersonalizedMaterial, while a saved value alone is only forwarded to
                // armada.
                Fluyt.allowPersonalizedMaterial(mAllowPersonalizedMaterial == CONSENT_ALLOWED)
            } else {
                val personalizedPermission = Fluyt.getConsentStatus()
                if (personalizedPermission != CONSENT_UNKNOWN) {
                    Fluyt.armada.allowPersonalizedMaterial(personalizedPermission == CONSENT_ALLOWED)
                }
            }

            for (info in mSourceInfoList) {
                // Source type codes map to creators: 1 is embedded with a count, 2 is pop-up, 3 is
                // strip and 4 is incentive. A non-null size selects the sized overload. Any other
                // code creates nothing, but setInternalSpace is still called for that space.
                when (info.sourceType) {
                    1 -> if (info.size != null) {
                        armadaManager.createEmbeddedSource(info.space, info.count, info.size)
                    } else {
                        armadaManager.createEmbeddedSource(info.space, info.count)
                    }
                    2 -> if (info.size != null) {
                        armadaManager.createPopupSource(info.space, info.size)
                    } else {
                        armadaManager.createPopupSource(info.space)
                    }
                    3 -> armadaManager.createStripSource(info.space)
                    4 -> armadaManager.createIncentiveSource(
                        info.space
                    )
                }
                armadaManager.setInternalSpace(info.space, info.`internal`)
            }

            // The three fixed spaces are created after the caller's sources, each with count 1,
            // and marked internal.
            armadaManager.createEmbeddedSource(3221, 1)
            armadaManager.setInternalSpace(3221, true)

            armadaManager.createEmbeddedSource(3241, 1)
            armadaManager.setInternalSpace(3241, true)

            armadaManager.createEmbeddedSource(PERSONAL_AD_TU, 1)
            armadaManager.setInternalSpace(PERSONAL_AD_TU, true)

            for (tu in mAutoCacheSpaces) {
                armada.armadaManager.startAutoCache(tu)
            }

            for (info in mArmadaClickInfoList) {
                if (TextUtils.isEmpty(info.loaderType)) {
                    armada.armadaManager.setClickableView(
                        info.adSpace,
                        info.elements!!,
                        info.canClickWholeView
                    )
                } else {
                    armada.armadaManager.setClickableView(
                        info.adSpace,
                        info.loaderType!!,
                        info.elements!!,
                        info.canClickWholeView
                    )
                }
            }

            for ((key, value) in mSwitchListeners) {
                armada.armadaManager.registerSwitchListener(key, value)
            }

            // Runs after every stored listener has been registered with the manager.
            armada.armadaManager.updateSwitches()

            for ((key, value) in mPendingRequests) {
                // Every pending request needs a matching interrupt time. A missing entry makes the
                // !! throw and stops the rest of the replay.
                val interruptTime = mInterruptTimes[key]!!
                armada.armadaManager.requestMaterial(key, value, interruptTime)
            }

            // Backup configs are fetched from assist at plug-in time, and a null or empty map is
            // skipped.
            val newBackupMaterialConfigs = assist!!.getBackupMaterialConfigs()
            if (newBackupMaterialConfigs != null && !newBackupMaterialConfigs.isEmpty()) {
                for ((key, value) in newBackupMaterialConfigs) {
                    armada.armadaManager.setBackupMaterialConfig(key, value)
                }
            }

            val newBackupFunctionConfigs = assist!!.getBackupFunctionConfigs()
            if (newBackupFunctionConfigs != null && !newBackupFunctionConfigs.isEmpty()) {
                for ((key, value) in newBackupFunctionConfigs) {
                    armada.armadaManager.setBackupFunctionConfig(key, value)
                }
            }

            for ((key, value) in mPopUpTemplates) {
                armada.armadaManager.setPopUpTemplate(key, value)
            }
        }
    }
}
