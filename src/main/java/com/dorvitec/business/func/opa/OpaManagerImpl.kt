/*
 * Singleton that connects the Opa push library to the app and reports push shows and clicks. init
 * builds the preference and platform adapters and hands them to Opa. initPush then registers a
 * logger, a message receiver and a notification-click listener, applies an optional migration
 * branch switch, starts Opa and binds the FCM token. Incoming messages go first to an optional app
 * receiver and otherwise to WKBaseOpaHandler; clicks go first to an optional listener and
 * otherwise to processNotificationClick. The migration manager is read only once during init, so
 * it has to be set before init, while the receiver and click listener are read per event and can
 * be set at any time.
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.cloud.basic.log.SimpleLoggerFactory
import com.cloud.basic.log.TLog
import com.cloud.opa.Opa
import com.cloud.opa.OpaHelper
import com.cloud.opa.OpaMigrate
import com.`fun`.pocket.games.StringFog
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.nip.e.ActStatus
import com.nip.e.BindType
import com.nip.e.Channel
import com.nip.e.DataType
import com.nip.e.EdStatus
import com.nip.s.LogLevel
import com.nip.s.PushMeta
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

/**
 * The private constructor means instances come only from registerInstance.
 */
class OpaManagerImpl private constructor() : OpaManager {
    override var isTestServerEnabled = false
        private set
    /**
     * Stays null until init, so before then userId returns "" and setUserId stores nothing.
     */
    private var mPreference: PreferenceImpl? = null
    private var mPlatform: PlatformImpl? = null
    private var mOpaMessageReceiver: OpaManager.OpaMessageReceiver? = null
    private var mAutoProcessFCMMixDataInBaseActivityEnabled = true
    private var mNotificationClickListener: OpaManager.NotificationClickListener? = null
    private var mOpaMigrationManager: OpaManager.OpaMigrateManager? = null

    override val userId: String
        get() = mPreference?.get(StringFog.decrypt(""), "") ?: ""

    /**
     * A null userId skips the store, but the token is still bound with CREATE and activation
     * success is still reported.
     */
    override fun setUserId(userId: String?) {
        userId?.let {
            mPreference?.put(StringFog.decrypt(""), it)
        }
        bindToken(BindType.CREATE)
        OpaHelper.onActivateSuccess()
    }

    /**
     * Does nothing when auto-processing is disabled; runCatching turns any exception from reading
     * the extras into null, so an unreadable intent is ignored.
     */
    override fun processFCMMixData(intent: Intent) {
        if (mAutoProcessFCMMixDataInBaseActivityEnabled) {

            val extraType = kotlin.runCatching {
                intent.getStringExtra(StringFog.decrypt(""))
            }.getOrNull()

            // The constant sits on the left, so a null extraType simply compares false.
            if (StringFog.decrypt("") == extraType) {
                kotlin.runCatching {
                    intent.getStringExtra(StringFog.decrypt(""))
                }.getOrNull()?.let { OpaHelper.processThirdPartyClickData(it) }
            }
        }
    }

    override fun enableTestServer(enabled: Boolean) {
        isTestServerEnabled = enabled
    }

    override fun updateSwitchSetting(map: MutableMap<String, Int>) {
        OpaHelper.updateSwitchSetting(map)
    }

    override fun getSwitchSetting(): MutableMap<String, Int> {
        return OpaHelper.getCurrentSwitchSetting()
    }

    override fun enableAutoProcessFCMMixDataInBaseActivity(enabled: Boolean) {
        mAutoProcessFCMMixDataInBaseActivityEnabled = enabled
    }

    override fun setNotificationClickListener(listener: OpaManager.NotificationClickListener) {
        mNotificationClickListener = listener
    }

    /**
     * Adapters are registered with Opa before initPush, which calls Opa.start at its end. Each
     * call creates new adapters and repeats every registration.
     */
    override fun init() {
        mPreference = PreferenceImpl(wwkk.app())
        mPlatform = PlatformImpl()
        Opa.getInstance().initPlatform(mPlatform)
        Opa.getInstance().initPreference(mPreference)
        initPush()
    }

    override fun setOpaMigrateManager(migrateManager: OpaManager.OpaMigrateManager) {
        mOpaMigrationManager = migrateManager
    }

    override fun setOpaMessageReceiver(receiver: OpaManager.OpaMessageReceiver) {
        mOpaMessageReceiver = receiver
    }

    /**
     * OpaHelper is told only when meta is present, but the DP event is always recorded. With null
     * meta the params hold the status, the info if any, and a false flag; with meta they hold a
     * true flag plus six meta fields.
     */
    override fun recordShow(status: EdStatus, info: EdStatus.Info?, meta: PushMeta?) {
        meta?.let {
            OpaHelper.recordShow(status, info, it)
        }
        val params = mutableMapOf<String, Any>()
        params[StringFog.decrypt("")] = status.content
        if (null != info) {
            params[StringFog.decrypt("")] = info.content
        }
        if (null == meta) {
            params[StringFog.decrypt("")] = false
        } else {
            params[StringFog.decrypt("")] = true
            params[StringFog.decrypt("")] = meta.batchId
            params[StringFog.decrypt("")] = meta.custom
            params[StringFog.decrypt("")] = meta.dataType
            params[StringFog.decrypt("")] = meta.pushChannel
            params[StringFog.decrypt("")] = meta.pushId
            params[StringFog.decrypt("")] = meta.pushSource
        }
        wwkk.dp().record(DPConst.OPA_PUSH_SHOW, params)
    }

    /**
     * Same layout as recordShow, but reports to OpaHelper.recordClick and records the click event
     * instead.
     */
    override fun recordClick(status: ActStatus, info: ActStatus.Info?, meta: PushMeta?) {
        meta?.let {
            OpaHelper.recordClick(status, info, it)
        }
        val params = mutableMapOf<String, Any>()
        params[StringFog.decrypt("")] = status.content
        if (null != info) {
            params[StringFog.decrypt("")] = info.content
        }
        if (null == meta) {
            params[StringFog.decrypt("")] = false
        } else {
            params[StringFog.decrypt("")] = true
            params[StringFog.decrypt("")] = meta.batchId
            params[StringFog.decrypt("")] = meta.custom
            params[StringFog.decrypt("")] = meta.dataType
            params[StringFog.decrypt("")] = meta.pushChannel
            params[StringFog.decrypt("")] = meta.pushId
            params[StringFog.decrypt("")] = meta.pushSource
        }
        wwkk.dp().record(DPConst.OPA_PUSH_CLICK, params)
    }

    private fun initPush() {
        // Log output is emitted only in debug builds, with the level appended to the tag.
        TLog.registerLogger(SimpleLoggerFactory.createSimpleLogger(object : TLog.ISimpleLogger {
            override fun print(level: LogLevel, tag: String, content: String) {
                if (wwkk.isDebug) {
                    Log.v(StringFog.decrypt("") + level, tag + StringFog.decrypt("") + content)
                }
            }
        }))
        // Only this one data type is registered, so the receiver below gets only messages of that
        // type.
        OpaHelper.registerTypesAndListener(arrayOf(DataType.RECOMMEND_ANDROID_PUSH_SCHEMA_V1), object : OpaHelper.Receiver {
            override fun onNewEvent(meta: PushMeta, payload: Any) {
                wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + payload)
                // A local copy keeps the null check and the call on the same reference even if the
                // setter runs in between.
                val opaMessageReceiver = mOpaMessageReceiver
                if (null != opaMessageReceiver) {
                    // A receiver returning true consumes the message; false, or no receiver, falls
                    // through to default SHOW handling.
                    if (opaMessageReceiver.onMessageReceiver(meta, payload)) {
                        return
                    }
                }
                WKBaseOpaHandler.handleOpaMessage(wwkk.app().applicationContext, meta, payload,WKBaseOpaHandler.HandleType.SHOW)
            }
        })
        OpaHelper.setNotificationClickListener(object : OpaHelper.NotificationClickListener {
            override fun onClickNotification(meta: PushMeta, payload: Any): ActStatus.Info? {
                var statusInfo: ActStatus.Info? = null
                // A non-null result from the app listener wins; a null result falls through to the
                // default click handling.
                if (null != mNotificationClickListener) {
                    statusInfo = mNotificationClickListener!!.onClickNotification(meta, payload)
                    if (null != statusInfo) {
                        return statusInfo
                    }
                }
                statusInfo = processNotificationClick(meta, payload)
                return statusInfo
            }
        })
        // Applied once here, before Opa.start; a manager set after init has no effect on this.
        if (null != mOpaMigrationManager) {
            OpaMigrate.onMigratePushBranchSwitch(mOpaMigrationManager!!.currentBranchSwitch)
        }
        Opa.start()

        // Each later token availability rebinds with TIMELY and reports activation success.
        Activator.getInstance(wwkk.app().applicationContext).registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                bindToken(BindType.TIMELY)
                OpaHelper.onActivateSuccess()
            }
        })


        // If a token already exists at init, it is bound right away without going through the
        // activation callback.
        if (TokenProvider.checkToken(wwkk.app())) {
            bindToken(BindType.TIMELY)
        }
    }

    /**
     * CLICK handling always runs first. A status is returned only when the action has a type and a
     * non-empty URL; for example, an action with a type but an empty URL returns null.
     */
    override fun processNotificationClick(meta: PushMeta, payload: Any): ActStatus.Info? {
        WKBaseOpaHandler.handleOpaMessage(wwkk.app().applicationContext, meta, payload,WKBaseOpaHandler.HandleType.CLICK)
        var statusInfo: ActStatus.Info? = null
        val action = WKBaseOpaHandler.getActionFromSchema(payload)
        if (null != action && action.hasActionType() && action.hasActionUrl()
                && !TextUtils.isEmpty(action.actionUrl)) {
            statusInfo = OpaAction.convert(action.actionType).actStatusInfo
        }
        return statusInfo
    }

    /**
     * initializeApp can throw IllegalStateException; it is caught and binding is skipped, while a
     * null token is passed on to bindToken unchanged.
     */
    private fun bindToken(bindType: BindType) {
        var firebaseInstanceId: FirebaseInstanceId? = null
        try {
            FirebaseApp.initializeApp(wwkk.app())
            firebaseInstanceId = FirebaseInstanceId.getInstance()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        if (null != firebaseInstanceId) {
            val token = firebaseInstanceId.token
            OpaHelper.bindToken(Channel.FCM, token, null, bindType)
        }
    }

    companion object {
        /**
         * Volatile together with the synchronized recheck gives double-checked locking, so only
         * one instance is ever created.
         */
        @Volatile
        private var instance: OpaManagerImpl? = null

        /**
         * Repeated calls pass the same instance to setOpa each time.
         */
        fun registerInstance() {
            wwkk.Ext.setOpa(instance ?: synchronized(this) {
                instance ?: OpaManagerImpl().also { instance = it }
            })
        }
    }
}
