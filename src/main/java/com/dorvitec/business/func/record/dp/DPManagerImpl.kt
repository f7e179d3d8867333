/*
 * Routes the app's data-point, ad-event and activation-report calls to several collectors and
 * reporting SDKs. The companion object holds the single instance and the flags and listeners
 * shared by all calls; registerInstance builds the instance once and hands it to wwkk.Ext. init
 * starts DPRecorder once and then flushes pending points through send. The plain record variants
 * forward to DataPointCollector.INSTANCE, while each ad method copies the caller's map, adds two
 * fixed entries for RDPHelper and also reports to AutoTrack. openActiveRecord and
 * openRdauActiveRecord skip a report while one is pending or while the last success, stored in
 * SharePreUtils, is under ACTIVE_THRESHOLD old.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.ActiveInfoDelegate
import com.cloud.sdk.active.ActiveStatistic
import com.cloud.sdk.active.IActiveResultListener
import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog
import com.nip.i.Pas
import com.r_dp.RDPHelper
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.android.fluyt.sdk.Fluyt
import com.biggroup.tracker.tracer.AutoTrack
import kotlin.math.abs

/**
 * There is only a private constructor, so registerInstance is the one place an instance is
 * created; instances keep no state of their own and read the companion's flags.
 */
class DPManagerImpl private constructor() : DPManager {
    companion object {
        /**
         * Volatile so that the unlocked null check in registerInstance sees an instance written by
         * another thread inside the lock.
         */
        @Volatile
        private var instance: DPManagerImpl? = null
        /**
         * Set only after DPRecorder.initialize returns normally, so after an
         * IllegalArgumentException a later init call tries again.
         */
        private var isInitCompleted = false
        /**
         * Set by openActiveRecord when it starts a report and cleared by activeListener on any
         * result code.
         */
        private var isActiveRequesting = false
        /**
         * Internal so RdauActiveResultListener, in the same module, can clear it when the Rdau
         * report returns.
         */
        internal var isRdauActiveRequesting = false

        /**
         * Preference key holding the time in milliseconds of the last successful report;
         * activeListener writes it on code 0 and openActiveRecord reads it.
         */
        var KEY_LAST_ACTIVE_TIME = StringFog.decrypt("")
            private set
        /**
         * Preference key for the last successful Rdau report time, written by
         * RdauActiveResultListener and read by openRdauActiveRecord.
         */
        var KEY_LAST_RDAU_ACTIVE_TIME = StringFog.decrypt("")
            private set
        /**
         * 5 * 60 * 1000 = 300000 ms, so both open methods skip a report when the last success was
         * less than five minutes ago.
         */
        var ACTIVE_THRESHOLD = 5 * 60L * 1000L
            private set

        private val activeListener =
            IActiveResultListener { code, msg ->
                isActiveRequesting = false
                // Code 0 stores the success time, code 1 starts a token check, and any other code
                // only clears the pending flag above.
                if (code == 0) {
                    wwkk.log(StringFog.decrypt(""))
                    SharePreUtils.getInstance()
                        .putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis())
                } else if (code == 1) {
                    val activator = Activator.getInstance(wwkk.app().applicationContext)
                    // checkToken is called only when the Activator says it is not already
                    // activating.
                    if (!activator.isActivating) {
                        TokenProvider.checkToken(wwkk.app())
                    }
                }
            }

        /**
         * Supplies the build, device and analytics fields read by ActiveStatistic.report, and is
         * shared by the direct and token-driven report paths.
         */
        internal val activeInfo: ActiveInfoDelegate = ActiveInfoImpl()

        /**
         * Registered by openActiveRecord; when a token becomes available it sends the report with
         * activeListener as the result handler.
         */
        private val tokenListener = object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                ActiveStatistic.report(activeInfo, activeListener)
            }
        }

        fun registerInstance() {
            // Double-checked locking: the outer check avoids the lock once the instance exists,
            // the inner one stops two threads from each creating one.
            wwkk.Ext.setDPManager(instance ?: synchronized(this) {
                instance ?: DPManagerImpl().also { instance = it }
            })
        }
    }


    override fun init() {
        if (isInitCompleted) {
            return
        }
        try {
            // If this throws IllegalArgumentException, the exception is caught, isInitCompleted
            // stays false and send is not called.
            DPRecorder.initialize(WKDPConfig())
            isInitCompleted = true
            send()
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Records the key with a fixed string value, since no value is given.
     */
    override fun record(key: String) {
        DataPointCollector.INSTANCE.record(key, StringFog.decrypt(""))
    }

    override fun record(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Map<String, Any?>) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Int) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Long) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Float) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Double) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: String) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    /**
     * Same as record but forwards the type so the collector can route the point by it.
     */
    override fun recordByType(type: String, key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Map<String, Any?>) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Int) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Long) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Float) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Double) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: String) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    /**
     * Forwards to the collector's recordNoFireBase path instead of its record path.
     */
    override fun recordNoFireBase(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Map<String, Any?>) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Int) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Long) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Float) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Double) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: String) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordForR(type: String, data: Map<String, Any?>) {
        DataPointCollector.INSTANCE.recordForR(type, data)
    }

    override fun doTest() {
    }

    /**
     * Delegates with an empty map, so only the two fixed entries are sent.
     */
    override fun recordTriggerPV(key: Int, type: Int) {
        recordTriggerPV(key, HashMap<String, Any?>(), type)
    }

    override fun recordTriggerPV(key: Int, data: Map<String, Any?>, util: Int) {
        // Copied so that adding the two entries below does not change the caller's map; a caller
        // entry with the same key is overwritten.
        val data = HashMap<String, Any?>(data)
        data[StringFog.decrypt("")] = 713
        data[StringFog.decrypt("")] = StringFog.decrypt("")
        // When Fluyt.rDataCollector is null, the event is dropped without error.
        Fluyt.rDataCollector?.recordTriggerPV(key, data, util)
    }

    override fun recordADFeaturePv(key: Int) {
        recordADFeaturePv(key, HashMap<String, Any?>())
    }

    override fun recordADFeaturePv(key: Int, data: Map<String, Any?>) {
        val data = HashMap<String, Any?>(data)
        // Only the RDPHelper call and its two extra entries depend on sRDPAssist; the calls after
        // this block run either way.
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdFeaturePV(key, data)
        }
    }

    override fun recordADShouldShow(key: Int, typeDesc: String?) {
        recordADShouldShow(key, HashMap(), typeDesc)
    }

    override fun recordADShouldShow(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShow(key, data)
        }
        // Runs whether or not RDPHelper recorded the event, and also counts the show in
        // armadaManager.
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, key.toString(), null, typeDesc)
        wwkk.fluyt().armadaManager.recordShouldShow(key)
    }

    override fun recordADShouldShowUnique(key: Int, typeDesc: String?) {
        recordADShouldShowUnique(key, HashMap(), typeDesc)
    }

    override fun recordADShouldShowUnique(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShowUnique(key, data)
        }
        // Unlike recordADShouldShow, this unique variant does not call
        // armadaManager.recordShouldShow.
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, key.toString(), null, typeDesc)
    }

    override fun recordADShown(key: Int, typeDesc: String?, pdResult: String?) {
        recordADShown(key, HashMap(), typeDesc, pdResult)
    }

    override fun recordADShown(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?,
        pdResult: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShown(key, data)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, key.toString(), pdResult, typeDesc)
    }

    override fun recordADShownUnique(key: Int, typeDesc: String?, pdResult: String?) {
        recordADShownUnique(key, HashMap(), typeDesc, pdResult)
    }

    override fun recordADShownUnique(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?,
        pdResult: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShownUnique(key, data)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, key.toString(), pdResult, typeDesc)
    }

    override fun recordADLoadFail(key: Int, typeDesc: String?) {
        recordADLoadFail(key, HashMap(), typeDesc)
    }

    override fun recordADLoadFail(key: Int, data: Map<String, Any?>, typeDesc: String?) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdLoadFail(key, data)
        }
        // A load failure has no pd result, so null is passed in that slot.
        AutoTrack.onADEvent(Pas.Ad.AD_LOAD_FAIL, key.toString(), null, typeDesc)
    }

    override fun recordADClick(key: Int, typeDesc: String?, pdResult: String?) {
        recordADClick(key, HashMap(), typeDesc, pdResult)
    }

    override fun recordADClick(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?,
        pdResult: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClick(key, data)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK, key.toString(), pdResult, typeDesc)
    }

    override fun recordADClose(key: Int, typeDesc: String?, pdResult: String?) {
        recordADClose(key, HashMap(), typeDesc, pdResult)
    }

    override fun recordADClose(
        key: Int,
        data: Map<String, Any?>,
        typeDesc: String?,
        pdResult: String?
    ) {
        val data = HashMap<String, Any?>(data)
        if (RDPHelper.sRDPAssist != null) {
            data[StringFog.decrypt("")] = 713
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClose(key, data)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLOSE, key.toString(), pdResult, typeDesc)
    }

    override fun recordEDClick(adType: Int, adId: String) {
        recordADClick(adType, adId)
    }

    override fun send() {
        DataPointCollector.INSTANCE.send();
    }

    override fun openActiveRecord() {
        // A call made while a report is pending clears the flag and returns, so the next call goes
        // on to the time check even if no result has arrived.
        if (isActiveRequesting) {
            isActiveRequesting = false
            return
        }
        val sp = SharePreUtils.getInstance();
        val lastTime = sp.getLong(KEY_LAST_ACTIVE_TIME, 0);
        val now = System.currentTimeMillis()
        // abs also treats a stored time in the future as recent. Example: lastTime 900000 and now
        // 1000000 give 100000 < 300000, so no report; with nothing stored, lastTime 0 gives a
        // large gap and the report goes ahead.
        if (abs(now - lastTime) < ACTIVE_THRESHOLD) {
            return
        }
        wwkk.appsflyer().activate()
        isActiveRequesting = true
        val activator = Activator.getInstance(wwkk.app().applicationContext)
        // The listener is registered before the token check so a token that arrives later still
        // triggers the report; if checkToken returns true, the listener is removed and the report
        // is sent at once.
        activator.registerActivateListener(tokenListener)
        if (TokenProvider.checkToken(wwkk.app())) {
            activator.unregisterActivateListener(tokenListener)
            ActiveStatistic.report(activeInfo, activeListener)
        }
    }

    override fun openRdauActiveRecord(place: String) {
        if (isRdauActiveRequesting) {
            isRdauActiveRequesting = false
            return
        }
        val sp = SharePreUtils.getInstance()
        val lastTime = sp.getLong(KEY_LAST_RDAU_ACTIVE_TIME, 0)
        val duration = System.currentTimeMillis() - lastTime

        // Same five-minute check as openActiveRecord, but against the Rdau timestamp.
        if (abs(duration) < ACTIVE_THRESHOLD) {
            return
        }
        isRdauActiveRequesting = true
        // Unlike openActiveRecord, this neither activates appsflyer nor registers tokenListener;
        // the place is handed to the callback passed to tokenVaildAction.
        TokenProvider.tokenVaildAction(RdauTokenVaildActionCallBack(place))
    }

    /**
     * map may be null; the one-argument overload below passes null.
     */
    override fun recordForAppsflyer(key: String, map: Map<String, Any?>?) {
        DataPointCollector.INSTANCE.appsFlyerRecord(key, map)
    }

    override fun recordForAppsflyer(key: String) {
        recordForAppsflyer(key, null)
    }

    /**
     * Records the key for Firebase with a fixed string value.
     */
    override fun recordFroFirebase(key: String) {
        recordForFirebase(key, StringFog.decrypt(""))
    }

    override fun recordForFirebase(key: String, value: String) {
        DataPointCollector.INSTANCE.firebaseRecord(key, value)
    }

    override fun recordForFirebase(key: String, map: Map<String, Any?>) {
        DataPointCollector.INSTANCE.firebaseRecord(key, map)
    }


    /**
     * Read by ActiveStatistic.report through activeInfo; each getter fetches its value at call
     * time, so nothing is cached.
     */
    private class ActiveInfoImpl : ActiveInfoDelegate {
        override fun getStubVrsion(): Int {
            return 79;
        }

        override fun getLevel(): Int {
            return wwkk.BLevel().getBLevel()
        }

        override fun getBuildId(): String {
            return BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE
        }

        override fun getTaid(): String {
            return AnalyticsSystemProvider.provideAnalyticsSystem().getTAID()
        }

        override fun getActinfo(): String {
            // Uses safe calls and falls back to an empty string when the analytics system or its
            // act info is null, unlike getTaid and getActivateSource.
            return AnalyticsSystemProvider.provideAnalyticsSystem()?.getActInfo()?.toJson() ?: ""
        }

        override fun getAfId(): String {
            return wwkk.appsflyer().getAppsflyerId()
        }

        override fun getGoogleId(): String {
            return wwkk.adv().googleId
        }

        override fun getAndroidId(): String {
            return wwkk.adv().androidId
        }

        override fun getActivateSource(): String {
            return AnalyticsSystemProvider.provideAnalyticsSystem().getActivateSource()
        }
    }
}
