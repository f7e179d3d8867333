/*
 * Collects request conditions about the device and the cached material config on a background
 * thread, sends them to the config endpoint and handles the reply. fetchConfig starts ConfigTask;
 * its doInBackground builds the condition map, and onPostExecute hands that map to requestConfig
 * on the main thread. When a reply succeeds, the body goes to state, the stored timestamps only
 * ever move forward, stats are recorded, and switch changes are posted to the main looper through
 * SwitchUpdater. The two code fields are written by the task and read later for sampled events, so
 * they hold values only after a task has run.
 */
package com.gardavio.android.armada.sdk

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.AdConfig2
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.http.ResultCallback
import com.gardavio.android.armada.sdk.cache.FunctionConfigManager2
import com.gardavio.android.armada.sdk.policy.PolicyFetcher
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import java.util.Random
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * state receives the fetched config, error codes and retry requests, and supplies the config id,
 * version and loader names used in every request.
 */
class ConfigRequester(var state: MaterialManager2, var callback: FunctionConfigManager2?) {

    val settings: IMaterialSettings?
        get() = ArmadaManager.sSettings

    /**
     * Set by ConfigTask to the device country, which may be null or empty, on every run. It is
     * included in the sampled event only when non-empty.
     */
    private var operatorCode: String? = null
    /**
     * The first three digits of the SIM operator. It is only overwritten when the operator string
     * has at least five characters, so otherwise it keeps the previous run's value.
     */
    private var mobileCountryCode: String? = null

    /**
     * An AsyncTask instance can execute only once, so each call creates a new task.
     */
    fun fetchConfig() {
        ConfigTask().execute()
    }

    val isSdkEnabled: Boolean
        get() = ConfigStore.skipConfigUpdating

    /**
     * Reads the function config string for id and returns one integer field from it. It returns 0
     * when settings are absent, the string is empty, the JSON is malformed or the field is
     * missing, because getInt throws JSONException. Callers treat 0 as no known version.
     */
    fun getFunctionInt(id: Int): Int {
        val settings = settings
        val configStr = settings?.getFunctionConfig(id)
        if (!TextUtils.isEmpty(configStr)) {
            try {
                val config = JSONObject(configStr)
                return config.getInt(StringFog.decrypt(""))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    @SuppressLint("StaticFieldLeak")
    private inner class ConfigTask : AsyncTask<Any, Void, HashMap<String, Any?>>() {

        @SuppressLint("MissingPermission", "HardwareIds")
        override fun doInBackground(vararg params: Any): HashMap<String, Any?>? {
            val cfgId = state.adConfig.configId

            val conditions = HashMap<String, Any?>()
            conditions[StringFog.decrypt("")] = cfgId

            var country: String? = DeviceUtil.getCountry(ArmadaManager.sHostContext)
            if (!TextUtils.isEmpty(country))
                // The country is only sent when non-empty, but it is stored in operatorCode
                // regardless.
                conditions[StringFog.decrypt("")] = country
            operatorCode = country

            val operator = DeviceUtil.getSimOperator(ArmadaManager.sHostContext)
            // For example, an operator of "31026" gives the mcc "310". Strings shorter than five
            // characters add nothing.
            if (operator != null && !TextUtils.isEmpty(operator) && operator.length >= 5) {
                val mcc = operator.substring(0, 3)
                conditions[StringFog.decrypt("")] = mcc
                mobileCountryCode = mcc
            }
            var cache = settings?.getMaterialConfig(cfgId)
            // Any Gson failure yields null, which just drops the transBack condition.
            val jsonObj: AdConfig2? = if (!TextUtils.isEmpty(cache)) {
                try {
                    Gson().fromJson(cache, AdConfig2::class.java)
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                    null
                }
            } else null

            var configVersion: Int = getFunctionInt(state.adConfig.configId)
            val transBack: String? = jsonObj?.transBack

            // transBack is sent only when no version is stored or when state's version matches the
            // stored one. For example, stored 5 and state 5 sends it, while stored 5 and state 4
            // omits it.
            if (transBack != null && (configVersion == 0 || state.configVersion == configVersion))
                conditions[StringFog.decrypt("")] = transBack

            // Only positive versions are sent.
            if (configVersion > 0) conditions[StringFog.decrypt("")] = configVersion

            val currentLoaders = state.loaderTypeNames
            conditions[StringFog.decrypt("")] = currentLoaders

            // fillDeviceInfo adds more entries to this same map.
            DeviceUtil.fillDeviceInfo(ArmadaManager.sHostContext, conditions)
            // network type
            ArmadaManager.sHostContext?.let {
                conditions[StringFog.decrypt("")] = DeviceUtil.getNetworkTypeName(it)
            }

            // time zone
            conditions[StringFog.decrypt("")] = TimeZone.getDefault().rawOffset / 3600000

            // version
            ArmadaManager.sUtility?.apply {
                conditions[StringFog.decrypt("")] = versionCode
                conditions[StringFog.decrypt("")] = fluytVersionCode
            }
            conditions[StringFog.decrypt("")] = ""
            return conditions
        }

        /**
         * Runs on the main thread. requestConfig then starts its own asynchronous HTTP call.
         */
        override fun onPostExecute(params: HashMap<String, Any?>) {
            requestConfig(params)
        }
    }

    /**
     * Starts a policy fetch, then sends the conditions and handles every outcome. Each path calls
     * reportStats once, with beginTime used for the elapsed time.
     */
    fun requestConfig(conditions: HashMap<String, Any?>) {
        PolicyFetcher.fetchPolicy(ArmadaManager.sHostContext, settings)
        //upload stats
        val beginTime = System.currentTimeMillis()
        conditions[StringFog.decrypt("")] = true
        val url = CMD.GG_CONF.url
        // With no URL, no request is made: failure is reported and the state error is 0.
        if (url == null) {
            reportStats(false, 0, 0, beginTime, 0L, 0L, 0L, 0L, 0L)
            state.reportError(0)
            return
        }
        HttpClient2.getInstanceLazy().getAsync(url, conditions, object : ResultCallback<String>() {
            // Transport failures map to error 8004.
            override fun onFailure(tr: Exception) {
                state.reportError(8004)
                tr.printStackTrace()
                reportStats(false, 0, 0, beginTime, 0L, 0L, 0L, 0L, 0L)
            }

            override fun onSuccess(statusCode: Int, responseStr: String?) {
                // Only a 200 response with a body is parsed. A 304 and any other status are
                // handled in the branches below.
                if (statusCode == 200 && responseStr != null) {
                    try {
                        val response = JSONObject(responseStr)
                        val errorCode = response.optInt(StringFog.decrypt(""), 0)
                        // A body error code of 0 means success. Any other value is passed to state
                        // unchanged.
                        if (errorCode == 0) {
                            state.onConfigFetched(responseStr)
                            val materialId = state.adConfig.configId

                            val serverTime = response.optLong(StringFog.decrypt(""), 0)
                            //find active config timestamp

                            val matchedConfig = response.optLong(StringFog.decrypt(""), 0)
                            val matchedFunction = response.optLong(StringFog.decrypt(""), 0)
                            val matchedTrans = response.optLong(StringFog.decrypt(""), 0)
                            //update timestamp
                            settings?.apply {
                                // Timestamps only move forward. If 100 is stored, a matched value
                                // of 90 changes nothing, while 120 stores 120 and records
                                // serverTime as the update time.
                                if (matchedConfig > 0 && matchedConfig > getMaterialConfigVersionTimestamp(
                                        materialId
                                    )
                                ) {
                                    setMaterialConfigVersionTimestamp(materialId, matchedConfig)
                                    setMaterialConfigUpdateServerTimestamp(
                                        materialId,
                                        serverTime
                                    )
                                }
                                if (matchedFunction > 0 && matchedFunction > getMaterialConfigConfigTimestamp(
                                        materialId
                                    )
                                ) {
                                    setMaterialConfigConfigTimestamp(
                                        materialId,
                                        matchedFunction
                                    )
                                    setMaterialConfigUpdateServerTimestamp(
                                        materialId,
                                        serverTime
                                    )
                                }
                            }
                            //report stats
                            reportStats(
                                true,
                                0,
                                statusCode,
                                beginTime,
                                serverTime,
                                settings?.getMaterialConfigUpdateServerTimestamp(materialId) ?: 0L,
                                matchedConfig,
                                matchedFunction,
                                matchedTrans
                            )

                            //parse switches
                            parseSwitchConfig(responseStr)

                            //1. random sampling
                            if (Random().nextInt(100) == 0) {
                                val evt = HashMap<String, Any>()
                                evt[StringFog.decrypt("")] = state.adConfig.configId
                                evt[StringFog.decrypt("")] = StringFog.decrypt("")
                                if (!TextUtils.isEmpty(mobileCountryCode)) {
                                    evt[StringFog.decrypt("")] = mobileCountryCode!!
                                }
                                if (!TextUtils.isEmpty(operatorCode)) {
                                    evt[StringFog.decrypt("")] = operatorCode!!
                                }
                                evt[StringFog.decrypt("")] = responseStr
                                if (state.adConfig.isInternal) {
                                    ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), evt)
                                } else {
                                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), evt)
                                }
                            }

                        } else {
                            // A server-side error still counts as a completed HTTP exchange, so
                            // statusCode is reported alongside errorCode.
                            state.reportError(errorCode)
                            reportStats(false, errorCode, statusCode, beginTime, 0L, 0L, 0L, 0L, 0L)
                        }
                    } catch (tr: JSONException) {
                        // A malformed body maps to 8002. parseSwitchConfig catches its own
                        // exceptions, so switch errors never reach this handler.
                        state.reportError(8002)
                        reportStats(false, 0, statusCode, beginTime, 0L, 0L, 0L, 0L, 0L)
                    } catch (tr: NullPointerException) {
                        state.reportError(8004)
                        reportStats(false, 0, statusCode, beginTime, 0L, 0L, 0L, 0L, 0L)
                    }
                } else if (statusCode == 304) {
                    // 304 is treated as success: state retries loading instead of receiving a new
                    // config.
                    state.retryLoading()
                    reportStats(true, 0, statusCode, beginTime, 0L, 0L, 0L, 0L, 0L)
                } else {
                    state.reportError(statusCode)
                    reportStats(false, 0, statusCode, beginTime, 0L, 0L, 0L, 0L, 0L)
                }
            }
        })
    }


    /**
     * Builds a single stats map and sends it to the internal sink or the regular sink, depending
     * on isInternal. Duration is the current time minus beginTime.
     */
    private fun reportStats(
            success: Boolean, errorCode: Int, statusCode: Int, beginTime: Long,
            serverTime: Long, revisionTime: Long, configVersion: Long, configTime: Long, configTrans: Long
    ) {
        // upload metrics and errors
        val updateStats = HashMap<String, Any>()
        updateStats[StringFog.decrypt("")] = serverTime
        updateStats[StringFog.decrypt("")] = revisionTime
        updateStats[StringFog.decrypt("")] = configVersion
        updateStats[StringFog.decrypt("")] = configTime
        updateStats[StringFog.decrypt("")] = configTrans
        val oldVersion = settings?.lastVersionCode
        // Version codes are added only when settings provide non-null values.
        oldVersion?.let {
            updateStats[StringFog.decrypt("")] = it
        }
        settings?.currentVersionCode?.let {
            updateStats[StringFog.decrypt("")] = it
        }

        updateStats[StringFog.decrypt("")] = state.adConfig.configId
        updateStats[StringFog.decrypt("")] = StringFog.decrypt("")
        updateStats[StringFog.decrypt("")] = success
        updateStats[StringFog.decrypt("")] = statusCode
        updateStats[StringFog.decrypt("")] = errorCode
        updateStats[StringFog.decrypt("")] = System.currentTimeMillis() - beginTime
        if (state.adConfig.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), updateStats)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), updateStats)
        }
    }
    /**
     * Reads the switch array from the response. When the protect flag is true, the array comes
     * from the content string after CoreHelper.get; otherwise it comes from the response directly.
     * Any exception is printed and swallowed.
     */
    private fun parseSwitchConfig(responseStr: String) {
        if (TextUtils.isEmpty(responseStr)) {
            return
        }
        try {
            val response = JSONObject(responseStr)
            val containsProtect = response.optBoolean(StringFog.decrypt(""), false)
            var data: JSONArray? = null
            if (containsProtect) {
                val content = response.optString(StringFog.decrypt(""))
                if (!TextUtils.isEmpty(content)) {
                    val decrypted = CoreHelper.get(content)

                    data = JSONObject(decrypted).optJSONArray(StringFog.decrypt(""))
                }
            } else {
                data = response.optJSONArray(StringFog.decrypt(""))
            }

            // on, off
            val on = ArrayList<Int>()
            val off = ArrayList<Int>()
            // Fills the on and off lists from data. A null data value is passed through as is.
            SwitchConfigManager.applySwitches(data, null, on, off)
            // Posting to the main looper makes ArmadaManager's switch callbacks run on the main
            // thread. Nothing is posted when both lists are empty or there is no host context.
            if ((on.size > 0 || off.size > 0) && ArmadaManager.sHostContext != null) {
                val looper = Looper.getMainLooper()
                Handler(looper).post(SwitchUpdater(on, off))
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
