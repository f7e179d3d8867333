/*
 * Sends analytics events to up to three sinks: the DPRecorder pipeline, the Firebase usage
 * collector and AppsFlyer. Switches in the companion object control which sinks are used. The
 * single INSTANCE starts DPRecorder when it is constructed. Typed overloads turn their value into
 * a string and pass it to the String or Map versions. Those call the private dp* helpers and the
 * public firebase/appsFlyer helpers. Every DPRecorder and Firebase payload is first copied and
 * enriched by putAdditionalValue; AppsFlyer payloads are not. The DPRecorder paths that use dpType
 * need the account's dp config, or they throw.
 */
package com.dorvitec.business.func.record.dp

import android.os.Build
import com.appsflyer.AppsFlyerLib
import com.biggroup.tracker.tracer.Tracer
import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog
import com.r_dp.RDPConst
import com.dorvitec.business.func.firebase.FBUsageCollector
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.util.UUID

/**
 * The constructor is private, so the companion INSTANCE is the only object made, and
 * DPRecorder.initialize with a WKDPConfig runs once per process.
 */
class DataPointCollector private constructor() {
    init {
        DPRecorder.initialize(WKDPConfig())
    }

    /**
     * Each primitive overload only calls toString and delegates, so true is sent as "true" and
     * 1.5f as "1.5".
     */
    fun record(eventName: String, value: Boolean) {
        record(eventName, value.toString())
    }

    fun record(eventName: String, value: Int) {
        record(eventName, value.toString())
    }

    fun record(eventName: String, value: Long) {
        record(eventName, value.toString())
    }

    fun record(eventName: String, value: Float) {
        record(eventName, value.toString())
    }

    fun record(eventName: String, value: Double) {
        record(eventName, value.toString())
    }

    /**
     * Each sink is gated separately. record catches nothing, so an exception from dpRecord (for
     * example a missing dp type) reaches the caller and the Firebase and AppsFlyer steps are
     * skipped.
     */
    fun record(eventName: String, value: String) {
        if (sUsageLogEnable) {
            dpRecord(eventName, value)
        }
        if (sFirebaseLogEnable) {
            firebaseRecord(eventName, value)
        }
        if (sAppsFlyerLogEnable) {
            appsFlyerRecord(eventName, value)
        }
    }

    fun record(eventName: String, map: Map<String, Any?>) {
        if (sUsageLogEnable) {
            dpRecord(eventName, map)
        }
        if (sFirebaseLogEnable) {
            firebaseRecord(eventName, map)
        }
        if (sAppsFlyerLogEnable) {
            appsFlyerRecord(eventName, map)
        }
    }

    fun recordByType(eventName: String, type: String, value: Boolean) {
        recordByType(eventName, type, value.toString())
    }

    fun recordByType(eventName: String, type: String, value: Int) {
        recordByType(eventName, type, value.toString())
    }

    fun recordByType(eventName: String, type: String, value: Long) {
        recordByType(eventName, type, value.toString())
    }

    fun recordByType(eventName: String, type: String, value: Float) {
        recordByType(eventName, type, value.toString())
    }

    fun recordByType(eventName: String, type: String, value: Double) {
        recordByType(eventName, type, value.toString())
    }

    /**
     * Unlike record, this path ignores all three switches, goes only to DPRecorder with the
     * caller's type, and prints any exception instead of throwing it.
     */
    fun recordByType(eventName: String, type: String, value: String) {
        try {
            dpRecordByType(eventName, type, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun recordByType(eventName: String, type: String, map: Map<String, Any?>) {
        try {
            dpRecordByType(eventName, type, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun recordNoFireBase(eventName: String, value: Int) {
        recordNoFireBase(eventName, value.toString())
    }

    fun recordNoFireBase(eventName: String, value: Long) {
        recordNoFireBase(eventName, value.toString())
    }

    fun recordNoFireBase(eventName: String, value: Float) {
        recordNoFireBase(eventName, value.toString())
    }

    fun recordNoFireBase(eventName: String, value: Double) {
        recordNoFireBase(eventName, value.toString())
    }

    fun recordNoFireBase(eventName: String, value: Boolean) {
        recordNoFireBase(eventName, value.toString())
    }

    /**
     * This path bypasses the switches completely: it calls DPRecorder even when usage logging is
     * disabled, and it never calls Firebase or AppsFlyer.
     */
    fun recordNoFireBase(eventName: String, value: String) {
        dpRecord(eventName, value)
    }

    fun recordNoFireBase(eventName: String, map: Map<String, Any?>) {
        dpRecord(eventName, map)
    }

    fun recordForR(eventName: String, map: Map<String, Any?>) {
        if (sUsageLogEnable) {
            dpRecord(eventName, map)
        }
        try {
            // The Firebase name is the event name, a StringFog constant and the map's ad-space
            // value joined together; if that key is missing, Kotlin string concatenation appends
            // "null".
            val eventNameFirebase =
                eventName + StringFog.decrypt("") + map[RDPConst.R_DP_ADSPACE]
            if (sFirebaseLogEnable) {
                firebaseRecord(eventNameFirebase, StringFog.decrypt(""))
            }
            if (sAppsFlyerLogEnable) {
                // AppsFlyer gets the original event name and a constant value, not the map, and
                // not the ad-space name used for Firebase.
                appsFlyerRecord(eventName, StringFog.decrypt(""))
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    private fun dpRecord(eventName: String, params: Map<String, Any?>) {
        // Copying leaves the caller's map untouched, but putAdditionalValue then overwrites any
        // caller keys that have the same names.
        val map = HashMap<String, Any?>(params)
        putAdditionalValue(map)
        // Reading dpType here throws IllegalArgumentException when the account has no dp config.
        DPRecorder.record(
            dpType,
            eventName, map
        )
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + eventName + " " + map)
    }

    private fun dpRecordByType(eventName: String, type: String, value: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        // The argument order is event name, then the caller's type, whereas dpRecord passes dpType
        // first and the event name second.
        DPRecorder.record(eventName, type, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + eventName + " " + type + " " + map)
    }

    private fun dpRecordByType(eventName: String, type: String, params: Map<String, Any?>) {
        val map = HashMap<String, Any?>(params)
        putAdditionalValue(map)
        DPRecorder.record(eventName, type, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + eventName + " " + type + " " + map)
    }

    private fun dpRecord(eventName: String, value: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        DPRecorder.record(
            dpType,
            eventName, map
        )
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + eventName + " " + map)
    }

    /**
     * Writes into the given map in place. The unconditional keys replace existing values, a null
     * token or package becomes "", and the version code and SDK level are stored as strings.
     */
    private fun putAdditionalValue(map: MutableMap<String, Any?>) {
        val afUrl = wwkk.appsflyer().afUrl
        // The AppsFlyer URL key is added only for a non-null, non-empty URL; otherwise the key is
        // left out rather than set to empty.
        if (afUrl != null && afUrl.isNotEmpty()) {
            map[StringFog.decrypt("")] = afUrl
        }
        map[StringFog.decrypt("")] = wwkk.getToken() ?: ""
        map[StringFog.decrypt("")] = wwkk.tracer().appSessionId
        map[StringFog.decrypt("")] = wwkk.tracer().pageSessionId
        map[StringFog.decrypt("")] = "" + Utils.getVersionCode(wwkk.app().applicationContext)
        map[StringFog.decrypt("")] = StringFog.decrypt(if (wwkk.isDebug) "" else "")
        map[StringFog.decrypt("")] = wwkk.account().pkg ?: ""
        map[StringFog.decrypt("")] = "" + Build.VERSION.SDK_INT
        // A new random UUID is made on each call, so the DPRecorder and Firebase copies of the
        // same event carry different values.
        map[StringFog.decrypt("")] = UUID.randomUUID().toString()
        // Tracer ids are added only when the caller has not supplied that key and Tracer is
        // initialized; a null page id falls back to a constant.
        if (!map.containsKey(StringFog.decrypt("")) && Tracer.isInitialized()) {
            map[StringFog.decrypt("")] = Tracer.getInstance().peekGesId().toString()
            map[StringFog.decrypt("")] = Tracer.getInstance().peekPageId() ?: StringFog.decrypt("")
        }
    }

    /**
     * firebase事件统计
     *
     * @param eventName 事件名称
     * @param value     值
     */
    fun firebaseRecord(eventName: String, value: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map[StringFog.decrypt("")] = value
        // Firebase receives the same enrichment as DPRecorder, done in a separate
        // putAdditionalValue call.
        putAdditionalValue(map)
        FBUsageCollector.getInstance(wwkk.app().applicationContext).record(eventName, map)
    }

    fun firebaseRecord(eventName: String, params: Map<String, Any?>) {
        val map = HashMap<String, Any?>(params)
        putAdditionalValue(map)
        FBUsageCollector.getInstance(wwkk.app().applicationContext).record(eventName, map)
    }

    fun appsFlyerRecord(eventName: String, value: String) {
        // Neither appsFlyerRecord overload calls putAdditionalValue, so AppsFlyer receives only
        // the caller's data.
        val map: HashMap<String, Any> = HashMap()
        map[StringFog.decrypt("")] = value
        appsFlyerRecord(eventName, map)
    }

    fun appsFlyerRecord(eventName: String, map: Map<String, Any?>?) {
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + eventName + " " + map)
        AppsFlyerLib.getInstance().trackEvent(wwkk.app(), eventName, map)
    }

    fun send() {
        DPRecorder.send(true)
    }

    companion object {
        @Volatile //保证多线程下数据的可见性
        private var sIns: DataPointCollector? = null
        /**
         * This initializer runs once, when the companion is initialized; later reads return the
         * stored instance without locking again.
         */
        val INSTANCE: DataPointCollector =
            sIns ?: synchronized(this) {
                sIns ?: DataPointCollector().also { sIns = it }
            }

        /**
         * The getter reads the account on every access, so a dp config that appears later is
         * picked up; it throws while dp or dp_type is null.
         */
        val dpType: String
            get() = wwkk.account().dp?.dp_type ?: throw IllegalArgumentException(StringFog.decrypt(""))

        /*********************************************************************
         * 以下日志是否上报根据此开关来判断。
         */
        private var sUsageLogEnable = true
        /**
         * AppsFlyer is off by default, and usage and Firebase logging are on. These are
         * process-wide companion fields, so a setter affects every caller.
         */
        private var sAppsFlyerLogEnable = false
        private var sFirebaseLogEnable = true

        fun setFirebaseLogEnable(enable: Boolean) {
            sFirebaseLogEnable = enable
        }

        fun setAppsFlyerLogEnable(enable: Boolean) {
            sAppsFlyerLogEnable = enable
        }

        fun setUsageLogEnable(enable: Boolean) {
            sUsageLogEnable = enable
        }
    }
}
