/*
 * Central static entry point for the library. init stores the app and config, registers every
 * module implementation into Ext, starts the modules in a fixed order and launches the widgets
 * task. The module getters return the registered manager, calling registerInstance first when none
 * is set. Init state lives in sInitStatus plus a callback list, with Ext changing both under the
 * sInitCallBacks lock. Waiting callbacks fire once the state becomes COMPLETE, which happens when
 * the token check passes. The logging helpers print only in debug mode, and the account settings
 * are parsed once and cached.
 */
package com.dorvitec.business

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Log
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.config.ServerLocatorAssist
import com.dorvitec.business.exception.CrashCollector
import com.dorvitec.business.func.abtest.ABTestManager
import com.dorvitec.business.func.abtest.ABTestManagerImpl
import com.dorvitec.business.func.applink.AppLinkManager
import com.dorvitec.business.func.applink.AppLinkManagerImpl
import com.dorvitec.business.func.appsflyer.AppsflyerManager
import com.dorvitec.business.func.appsflyer.AppsflyerManagerImpl
import com.dorvitec.business.func.apptracer.AppTracerImpl
import com.dorvitec.business.func.apptracer.AppTracerManager
import com.dorvitec.business.func.dmp.DmpManager
import com.dorvitec.business.func.dmp.DmpManagerImpl
import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManager
import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManagerImpl
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.func.gdpr.GDPRManager
import com.dorvitec.business.func.gdpr.GDPRManagerImpl
import com.dorvitec.business.func.global.GlobalManager
import com.dorvitec.business.func.global.GlobalManagerImpl
import com.dorvitec.business.func.material.MaterialManager
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.func.opa.OpaManager
import com.dorvitec.business.func.opa.OpaManagerImpl
import com.dorvitec.business.func.record.activate.GaidUpload
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.func.record.dp.DPManagerImpl
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.net.HttpManager
import com.dorvitec.business.net.HttpManagerImpl
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.utils.WKBLauncherQuitSave
import com.dorvitec.business.webview.WebViewManager
import com.dorvitec.business.webview.WebViewManagerImpl
import com.`fun`.pocket.games.StringFog
import com.google.firebase.messaging.RemoteMessage

/**
 * 对外入口：初始化及各个模块的访问
 */
object wwkk {

    // 账号配置在 assets 中的文件名
    private const val ACCOUNT_CONFIG_FILE = "account_config.json"

    /**
     * Set by init; app() throws when read before that, and isAppEmpty lets callers check first.
     */
    private var sApp: Application? = null
    private var sDebug = false
    private var sAccount: AccountConfig? = null
    /**
     * Null before init, NONE once init starts and COMPLETE after a passing token check; Ext
     * changes it under the sInitCallBacks lock.
     */
    private var sInitStatus: WKBaseInitStatus? = null
    /**
     * Callbacks waiting for COMPLETE; the list also serves as the lock for the init state and the
     * widgets thread.
     */
    private val sInitCallBacks = ArrayList<InitCallBack>()
    /**
     * Started at most once by initWKBaseWidgets; a non-null value keeps later calls from starting
     * another thread.
     */
    private var sWidgetsThread: Thread? = null
    /**
     * These helpers are created eagerly with the object, and their getters return the same
     * instances every time.
     */
    private val sFPush = FPushManager()
    private val sSwitches = Switches()
    private val sAdv = AdIds()
    private val sBLevel = BLevelInfo()
    private val sChannel = ChannelInfo()

    enum class WKBaseInitStatus {
        NONE, COMPLETE
    }

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface InitCallBack {
        fun onInitResult(status: WKBaseInitStatus)
    }

    /**
     * 在主进程的 Application.onCreate 中调用
     */
    @JvmStatic
    fun init(app: Application, ibConfig: IBConfig?, debug: Boolean) {
        // The app, config and debug flag are stored first because account(), the logging helpers
        // and the module getters read them; debug ends up true when the argument is true or the
        // app is built debuggable, so passing false does not silence logs in a debuggable build.
        sApp = app
        Ext.ibConfig = ibConfig ?: DefaultBconfig()
        sDebug = debug || (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Marks init as started but not complete; only setCurWKBaseInitStatus moves it to
        // COMPLETE.
        sInitStatus = WKBaseInitStatus.NONE
        // Loads and caches the account config early, so the later dereference of account().init
        // uses the cached copy.
        account()
        ServerLocator.initialize(ServerLocatorAssist())
        CrashCollector.setup()

        // Every module is registered before any is started, so the getters used below return these
        // instances instead of registering on demand.
        HttpManagerImpl.registerInstance()
        WebViewManagerImpl.registerInstance()
        DPManagerImpl.registerInstance()
        AppTracerImpl.registerInstance()
        MaterialManagerImpl.registerInstance()
        FluytManagerImpl.registerInstance()
        ABTestManagerImpl.registerInstance()
        AppsflyerManagerImpl.registerInstance()
        OpaManagerImpl.registerInstance()
        GDPRManagerImpl.registerInstance()
        GlobalManagerImpl.registerInstance()
        AppLinkManagerImpl.registerInstance()
        DmpManagerImpl.registerInstance()
        DynamicLinkManagerImpl.registerInstance()

        tracer().register(app)
        WKBLauncherQuitSave.INSTANCE.init(app)

        // account() fills in a null init, which this !! relies on; its flags decide which optional
        // modules start.
        val init = account().init!!
        gdprV2().init()
        fluyt().init()
        material().init()
        appsflyer().init()
        // ABTest, OPA and app link start only when enabled in the account config; the app link,
        // global and dmp managers are read straight from Ext and skipped when unset.
        if (init.isABTest) {
            abtest().init()
        }
        if (init.isOpa) {
            opa().init()
        }
        if (init.isApplink) {
            Ext.appLinkManager?.init()
        }
        Ext.globalManager?.init()
        Ext.dmpManager?.init()

        // Recorded after all modules have started, then the widgets task is launched with no
        // callback to notify.
        dp().record(DPConst.WKBASE_INITIALIZE)
        Ext.initWKBaseWidgets(null)
    }

    @JvmStatic
    fun app(): Application = sApp!!

    @JvmStatic
    fun isAppEmpty(): Boolean = sApp == null

    /**
     * The property and the function both expose sDebug; the JvmName keeps the getter's JVM name
     * from clashing with the isDebug() method.
     */
    @get:JvmName("isDebugFlag")
    val isDebug: Boolean
        get() = sDebug

    @JvmStatic
    fun isDebug(): Boolean = sDebug

    @JvmStatic
    fun log(msg: String) {
        // Messages without a tag go out under a fixed default tag; the other single-argument
        // helpers do the same.
        log(StringFog.decrypt(""), msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        // Every logging helper is a no-op unless sDebug is set, so messages logged before init are
        // dropped as well.
        if (sDebug) Log.d(tag, msg)
    }

    @JvmStatic
    fun loge(msg: String) {
        loge(StringFog.decrypt(""), msg)
    }

    @JvmStatic
    fun loge(tag: String, msg: String) {
        if (sDebug) Log.e(tag, msg)
    }

    @JvmStatic
    fun logv(msg: String) {
        logv(StringFog.decrypt(""), msg)
    }

    @JvmStatic
    fun logv(tag: String, msg: String) {
        if (sDebug) Log.v(tag, msg)
    }

    @JvmStatic
    fun logw(msg: String) {
        logw(StringFog.decrypt(""), msg)
    }

    @JvmStatic
    fun logw(tag: String, msg: String) {
        if (sDebug) Log.w(tag, msg)
    }

    @JvmStatic
    fun logs(msg: String) {
        if (sDebug) Log.i(StringFog.decrypt(""), msg)
    }

    @get:JvmName("tokenValue")
    val token: String
        get() = getToken()

    /**
     * Gives an empty string when TokenProvider returns null; it calls app(), so it throws before
     * init.
     */
    @JvmStatic
    fun getToken(): String = TokenProvider.getToken(app()) ?: ""

    /**
     * Both channel getters read manifest meta-data through getMetaData, so a missing entry yields
     * an empty string.
     */
    @JvmStatic
    fun getChannelCode(): String = getMetaData(StringFog.decrypt(""))

    @JvmStatic
    fun getRecommendChannelCode(): String = getMetaData(StringFog.decrypt(""))

    private fun getMetaData(key: String): String {
        // Reads one meta-data value as a string; a missing bundle, a missing key or a lookup
        // exception all give an empty string.
        return try {
            app().packageManager.getApplicationInfo(app().packageName, android.content.pm.PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun channel(): ChannelInfo = sChannel

    @JvmStatic
    @Synchronized
    fun account(): AccountConfig {
        // Synchronized so concurrent first calls parse only once; a parse exception or null result
        // falls back to a default AccountConfig, and a null init is replaced, so the cached config
        // always has init set when first returned.
        if (sAccount == null) {
            val config = try {
                JsonTools.fromJson(ConfigManager.getConfig(ACCOUNT_CONFIG_FILE), AccountConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            sAccount = (config ?: AccountConfig()).apply {
                if (init == null) {
                    init = AccountConfig.InitBean()
                }
            }
        }
        return sAccount!!
    }

    @JvmStatic
    fun ibc(): IBConfig = Ext.ibConfig

    /**
     * Returns the registered manager, or calls registerInstance and reads Ext again, relying on it
     * to set the field; the getters below follow the same pattern.
     */
    @JvmStatic
    fun dp(): DPManager = Ext.dpManager ?: DPManagerImpl.registerInstance().let { Ext.dpManager!! }

    @JvmStatic
    fun material(): MaterialManager =
        Ext.materialManager ?: MaterialManagerImpl.registerInstance().let { Ext.materialManager!! }

    @JvmStatic
    fun fluyt(): FluytManager = Ext.fluytManager ?: FluytManagerImpl.registerInstance().let { Ext.fluytManager!! }

    @JvmStatic
    fun tracer(): AppTracerManager =
        Ext.appTracerManager ?: AppTracerImpl.registerInstance().let { Ext.appTracerManager!! }

    @JvmStatic
    fun appsflyer(): AppsflyerManager =
        Ext.appsflyerManager ?: AppsflyerManagerImpl.registerInstance().let { Ext.appsflyerManager!! }

    @JvmStatic
    fun abtest(): ABTestManager = Ext.abTestManager ?: ABTestManagerImpl.registerInstance().let { Ext.abTestManager!! }

    @JvmStatic
    fun opa(): OpaManager = Ext.opaManager ?: OpaManagerImpl.registerInstance().let { Ext.opaManager!! }

    @JvmStatic
    fun gdprV2(): GDPRManager = Ext.gdprManager ?: GDPRManagerImpl.registerInstance().let { Ext.gdprManager!! }

    @JvmStatic
    fun webview(): WebViewManager =
        Ext.webViewManager ?: WebViewManagerImpl.registerInstance().let { Ext.webViewManager!! }

    @JvmStatic
    fun http(): HttpManager = Ext.httpManager ?: HttpManagerImpl.registerInstance().let { Ext.httpManager!! }

    @JvmStatic
    fun fpush(): FPushManager = sFPush

    @JvmStatic
    fun switches(): Switches = sSwitches

    @JvmStatic
    fun adv(): AdIds = sAdv

    @JvmStatic
    fun BLevel(): BLevelInfo = sBLevel

    /**
     * Null before init has run.
     */
    @JvmStatic
    fun initStatus(): WKBaseInitStatus? = sInitStatus

    /**
     * 未初始化时重新初始化，否则直接回调当前状态
     */
    @JvmStatic
    fun fetchWKBaseInitStateAndReInit(callback: InitCallBack?) {
        // The status is read without the lock; null or NONE re-runs initWKBaseWidgets, which
        // queues the callback, and any other status answers at once, so COMPLETE calls back
        // immediately with COMPLETE.
        val status = sInitStatus
        if (status == null || status == WKBaseInitStatus.NONE) {
            // Before init there is no app, so nothing happens and the callback is never called.
            if (isAppEmpty()) {
                return
            }
            Ext.initWKBaseWidgets(callback)
        } else {
            callback?.onInitResult(status)
        }
    }

    /**
     * 推送的外部处理
     */
    class FPushManager {
        /**
         * Null unless the app assigns an implementation.
         */
        var firebasePushAssist: FirebasePushAssist? = null
    }

    /**
     * Contract an app supplies through FPushManager: dispatch a RemoteMessage, adjust a
     * notification Intent, and record a show in the foreground from a string map.
     */
    interface FirebasePushAssist {
        fun dispatchNotification(message: RemoteMessage): Boolean

        fun modifyNotificationIntent(intent: Intent): Intent

        fun recordNotificationShowOnForeground(map: MutableMap<String, String>)
    }

    /**
     * 远程开关配置
     */
    class Switches {
        fun updateConfigFromNet() {
            // Records the request, then success or failure depending on whether the switch update
            // throws.
            dp().record(DPConst.SWITCHES_CONFIG_REQUEST)
            try {
                Fluyt.armadaManager.updateSwitches()
                dp().record(DPConst.SWITCHES_CONFIG_REQUEST_SUCCESS)
            } catch (e: Exception) {
                e.printStackTrace()
                dp().record(DPConst.SWITCHES_CONFIG_REQUEST_FAIL)
            }
        }
    }

    class AdIds {
        /**
         * Both ids are read fresh on every access rather than cached; androidId gives an empty
         * string when none is available and needs init because it uses app().
         */
        val googleId: String
            get() = GaidUpload.getGaid()

        val androidId: String
            get() = Utils.getAndroidID(app()) ?: ""
    }

    class BLevelInfo {
        fun getBLevel(): Int = 0
    }

    class ChannelInfo {
        /**
         * Reads the channel code from manifest meta-data on every call.
         */
        fun getChannel(): String = getChannelCode()
    }

    object Ext {
        /**
         * A default config until init replaces it with the app's config or a new default.
         */
        internal var ibConfig: IBConfig = DefaultBconfig()
        /**
         * Written through the setters below and read by the getters in wwkk; the private setters
         * keep other code from assigning them directly.
         */
        internal var httpManager: HttpManager? = null
            private set
        internal var webViewManager: WebViewManager? = null
            private set
        internal var dpManager: DPManager? = null
            private set
        internal var materialManager: MaterialManager? = null
            private set
        internal var appTracerManager: AppTracerManager? = null
            private set
        internal var abTestManager: ABTestManager? = null
            private set
        internal var appsflyerManager: AppsflyerManager? = null
            private set
        internal var opaManager: OpaManager? = null
            private set
        internal var gdprManager: GDPRManager? = null
            private set
        internal var globalManager: GlobalManager? = null
            private set
        internal var appLinkManager: AppLinkManager? = null
            private set
        internal var dynamicLinkManager: DynamicLinkManager? = null
            private set
        /**
         * Unlike the fields above, these two have public setters.
         */
        var dmpManager: DmpManager? = null
        var fluytManager: FluytManager? = null

        fun setHttpManager(m: HttpManager) {
            httpManager = m
        }

        fun setWebViewManager(m: WebViewManager) {
            webViewManager = m
        }

        fun setDPManager(m: DPManager) {
            dpManager = m
        }

        fun setMaterialManager(m: MaterialManager) {
            materialManager = m
        }

        fun setAppTracerManager(m: AppTracerManager) {
            appTracerManager = m
        }

        fun setABTestManager(m: ABTestManager) {
            abTestManager = m
        }

        fun setAppsflyerManager(m: AppsflyerManager) {
            appsflyerManager = m
        }

        fun setOpa(m: OpaManager) {
            opaManager = m
        }

        fun setGdprManager(m: GDPRManager) {
            gdprManager = m
        }

        fun setGlobalManager(m: GlobalManager) {
            globalManager = m
        }

        fun setAppLinkManager(m: AppLinkManager) {
            appLinkManager = m
        }

        fun setDynamicLinkManager(m: DynamicLinkManager) {
            dynamicLinkManager = m
        }

        fun setCurWKBaseInitStatus(s: WKBaseInitStatus) {
            // The status change and the snapshot of waiting callbacks happen under the lock, but
            // the callbacks run after it is released, so other threads are not held up while they
            // run.
            val callBacks = synchronized(sInitCallBacks) {
                sInitStatus = s
                if (s == WKBaseInitStatus.COMPLETE) {
                    // On COMPLETE the list is copied and then cleared, so each waiting callback
                    // fires exactly once; NONE leaves them queued and notifies nobody.
                    ArrayList(sInitCallBacks).also { sInitCallBacks.clear() }
                } else {
                    ArrayList()
                }
            }
            callBacks.forEach { it.onInitResult(s) }
        }

        /**
         * 启动 InitWidgetsTask（只启动一次）并触发激活，激活完成后回调
         */
        fun initWKBaseWidgets(callback: InitCallBack?) {
            // A callback that arrives after COMPLETE is answered at once inside the lock;
            // otherwise it waits in the list for setCurWKBaseInitStatus.
            synchronized(sInitCallBacks) {
                if (callback != null) {
                    if (sInitStatus == WKBaseInitStatus.COMPLETE) {
                        callback.onInitResult(WKBaseInitStatus.COMPLETE)
                    } else {
                        sInitCallBacks.add(callback)
                    }
                }
                // The thread is created once per process; later calls only queue callbacks and
                // recheck the token.
                if (sWidgetsThread == null) {
                    sWidgetsThread = Thread(InitWidgetsTask).also { it.start() }
                }
            }
            // Runs on every call: when the token check passes the state becomes COMPLETE and
            // queued callbacks fire; otherwise they stay queued until a later call or another
            // caller sets COMPLETE.
            if (TokenProvider.checkToken(app())) {
                setCurWKBaseInitStatus(WKBaseInitStatus.COMPLETE)
            }
        }
    }
}
