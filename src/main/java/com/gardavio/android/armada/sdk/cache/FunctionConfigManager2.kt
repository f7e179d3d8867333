/*
 * Keeps per-id function configs in memory, loads them from persisted settings on first use, and
 * refreshes them from a remote endpoint once their refresh interval has passed. refreshConfig is
 * the main path: it takes the current config from loadConfig, checks the interval and the request
 * limiter, builds device and locale parameters, and calls sendRequest. It then either parses,
 * persists and caches the result, or records the error code and attempt count in settings. A
 * successful result also applies switch entries, posting on/off callbacks to the main thread, and
 * every attempted request reports an outcome event with status codes and timing.
 */
package com.gardavio.android.armada.sdk.cache

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

class FunctionConfigManager2(
        val settings: IMaterialSettings) {

    // Parsed configs keyed by function id
    val configCache = ConcurrentHashMap<Int, FunctionConfig>()
    /**
     * Built over the same settings object whose request times and error codes markUpdated and
     * recordRequestError write; refreshConfig asks it before every network call.
     */
    private val configRequester = RequestLimiter(settings)

    /**
     * The refresher is only created when a host context is already set, so a manager built earlier
     * never gets one.
     */
    init {
        ArmadaManager.sHostContext?.let {
            FunctionConfigRefresher(it, this)
        }
    }

    /**
     * When the [.refreshConfig] executed, the error code in return config will sync to the
     * current high speed [.configCache].
     */
    fun refreshConfig(adConfig: Int): FunctionConfig {
        // Comes from the in-memory cache or from settings, so it is never null even when no config
        // was ever stored.
        val currentConfig = loadConfig(adConfig)
        val update = settings.getFunctionConfigUpdateTime(adConfig)
        val refreshInterval = currentConfig.refreshInterval
        val now = TimeUtil.now()
        // Skips the network while the last update is younger than the interval scaled by 1000; for
        // example, an interval of 3600 blocks refreshes for 3,600,000 time units after
        // markUpdated.
        if (now - update < refreshInterval * 1000) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(AdConfig2(adConfig), StringFog.decrypt(""))
            }
            return currentConfig
        }
        if (!configRequester.shouldRequest(adConfig)) {
            return currentConfig
        }

        // Recorded before the request is sent, so a failing or hanging request still counts as an
        // attempt.
        settings.setFunctionConfigLastRequestTime(adConfig, now)
        // A copy of the current config, so that on any failure the caller still gets the previous
        // data, only with the new error code.
        val config = FunctionConfig()
        config.functionConfig = currentConfig.functionConfig
        config.referrer = currentConfig.referrer
        config.version = currentConfig.version
        config.configErrorCode = currentConfig.configErrorCode

        val params = HashMap<String, Any?>()
        params[StringFog.decrypt("")] = adConfig
        val version = currentConfig.version
        if (version != null) {
            params[StringFog.decrypt("")] = version
        }
        val userCountry = DeviceUtil.getCountry(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(userCountry)) {
            params[StringFog.decrypt("")] = userCountry!!
        }
        val simOperator = DeviceUtil.getSimOperator(ArmadaManager.sHostContext)
        var mcc: String? = null
        // Only operator strings of at least five characters are used, and the first three
        // characters are taken, e.g. "310260" gives "310".
        if (!TextUtils.isEmpty(simOperator) && simOperator!!.length >= 5) {
            mcc = simOperator.substring(0, 3)
            params[StringFog.decrypt("")] = mcc
        }
        val localeTag = DeviceUtil.getLocaleTag(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(localeTag)) {
            params[StringFog.decrypt("")] = localeTag!!
        }
        ArmadaManager.sUtility?.let {
            params[StringFog.decrypt("")] = it.versionCode
            params[StringFog.decrypt("")] = it.fluytVersionCode
        }
        params[StringFog.decrypt("")] = ""
        DeviceUtil.fillDeviceInfo(ArmadaManager.sHostContext, params)

        val startTime = System.currentTimeMillis()
        var response: Response? = null
        try {
            // A thrown exception leaves response null and is handled below like a missing
            // response.
            response = sendRequest(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val requestTime = System.currentTimeMillis() - startTime

        var code: Int
        var configErrorCode: Int

        if (response != null) {
            code = response.code()

            if (code == 200) {
                configErrorCode = 0
                try {
                    var body = ""
                    response.body()?.let {
                        body = it.string()
                    }
                    val json = JSONObject(body)
                    // A 200 response can still carry a server-side error code in its JSON; 0 or a
                    // missing field means success.
                    configErrorCode = json.optInt(StringFog.decrypt(""), 0)

                    if (configErrorCode == 0) {
                        // success
                        config.parseConfig(body)

                        settings.setFunctionConfig(adConfig, body)

                        dispatchSwitches(config.configData)

                        if (ArmadaManager.sDebugMode) {
                            ArmadaLog.instance.warn(StringFog.decrypt("") + adConfig + StringFog.decrypt("") + config.functionConfig)
                            ArmadaLog.instance.warn(StringFog.decrypt("") + adConfig + StringFog.decrypt("") + config.referrer)
                            ArmadaLog.instance.warn(StringFog.decrypt("") + adConfig + StringFog.decrypt("") + config.refreshInterval)
                        }
                        val random = Random()
                        // nextInt(100) == 0 samples about 1 in 100 successful refreshes for the
                        // extra event that carries the raw body.
                        if (random.nextInt(100) == 0) {
                            val eventParams = HashMap<String, Any>()
                            eventParams[StringFog.decrypt("")] = adConfig
                            eventParams[StringFog.decrypt("")] = StringFog.decrypt("")
                            if (!TextUtils.isEmpty(mcc)) {
                                eventParams[StringFog.decrypt("")] = mcc!!
                            }
                            if (!TextUtils.isEmpty(userCountry)) {
                                eventParams[StringFog.decrypt("")] = userCountry!!
                            }
                            eventParams[StringFog.decrypt("")] = body
                            if (ArmadaManager.getInstance().isInternalSpace(adConfig)) {
                                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), eventParams)
                            } else {
                                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), eventParams)
                            }
                        }
                        // Resets the attempt counter and restarts the refresh interval, and only
                        // then replaces the cached config.
                        markUpdated(adConfig)
                        configCache[adConfig] = config
                    } else {
                        // failed; the server's error code is also reported as the result code
                        code = configErrorCode
                        config.configErrorCode = configErrorCode
                        recordRequestError(adConfig, configErrorCode)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    config.configErrorCode = 8002
                    recordRequestError(adConfig, 8002)
                } catch (e: Exception) {
                    e.printStackTrace()
                    config.configErrorCode = 8004
                    recordRequestError(adConfig, 8004)
                }

            } else if (code == 304) {
                // Not modified: the interval restarts, but the cached config stays as it was and
                // the returned copy is not cached.
                configErrorCode = 0
                markUpdated(adConfig)
            } else {
                // failed, HTTP level error
                config.configErrorCode = code
                recordRequestError(adConfig, code)
                configErrorCode = 0
            }
        } else {
            // Code 0 plus config error 8004 marks a missing response, whether the URL was absent
            // or the call threw.
            code = 0
            configErrorCode = 0
            config.configErrorCode = 8004
            recordRequestError(adConfig, 8004)
        }

        // If current config is in error, set the error state
        if (currentConfig.configErrorCode != 0) {
            currentConfig.configErrorCode = config.configErrorCode
        }

        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.warn("[" + adConfig + StringFog.decrypt("") + code + StringFog.decrypt("") + configErrorCode)
        }
        val powerId = HashMap<String, Any>()
        if (code == 200 && configErrorCode == 0) {
            ArmadaManager.sSettings?.let {
                // check time stamp
                if (config.endTime > 0 && config.endTime > it.getFunctionConfigVersionTimestamp(adConfig)) {
                    it.setFunctionConfigVersionTimestamp(adConfig, config.endTime)
                    it.setFunctionConfigUpdateServerTimestamp(adConfig, config.startTime)
                }
                if (config.lastRequestTime > 0 && config.lastRequestTime > it.getFunctionConfigConfigTimestamp(adConfig)) {
                    it.setFunctionConfigConfigTimestamp(adConfig, config.lastRequestTime)
                    it.setFunctionConfigUpdateServerTimestamp(adConfig, config.startTime)
                }
            }

            // Both a fresh success and a 304 count as success in the event; every other outcome is
            // false.
            powerId[StringFog.decrypt("")] = true
        } else if (code == 304) {
            powerId[StringFog.decrypt("")] = true
        } else {
            powerId[StringFog.decrypt("")] = false
        }
        powerId[StringFog.decrypt("")] = config.startTime
        ArmadaManager.sSettings?.let {
            val refreshServerTimestamp = it.getFunctionConfigUpdateServerTimestamp(adConfig)
            powerId[StringFog.decrypt("")] = refreshServerTimestamp
        }

        powerId[StringFog.decrypt("")] = config.endTime
        powerId[StringFog.decrypt("")] = config.lastRequestTime
        powerId[StringFog.decrypt("")] = config.retryTime

        ArmadaManager.sSettings?.lastVersionCode?.let { powerId[StringFog.decrypt("")] = it }
        ArmadaManager.sSettings?.currentVersionCode?.let { powerId[StringFog.decrypt("")] = it }
        powerId[StringFog.decrypt("")] = adConfig
        powerId[StringFog.decrypt("")] = StringFog.decrypt("")
        powerId[StringFog.decrypt("")] = code
        powerId[StringFog.decrypt("")] = configErrorCode
        powerId[StringFog.decrypt("")] = requestTime

        if (ArmadaManager.getInstance().isInternalSpace(adConfig)) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), powerId)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), powerId)
        }
        // The caller gets the new config, which on success is also the cached instance.
        return config
    }

    /**
     * Called only on success or 304, so the request counter counts consecutive failures.
     */
    private fun markUpdated(adConfig: Int) {
        val now = TimeUtil.now()
        settings.setFunctionConfigUpdateTime(adConfig, now)
        settings.setFunctionConfigRequestTimes(adConfig, 0)
    }

    /**
     * Increments the attempt counter and keeps only the latest error code.
     */
    private fun recordRequestError(adConfig: Int, errorCode: Int) {
        val times = settings.getFunctionConfigRequestTimes(adConfig)
        settings.setFunctionConfigRequestTimes(adConfig, times + 1)
        settings.setFunctionConfigErrorCode(adConfig, errorCode)
    }

    @Throws(Exception::class)
    fun sendRequest(params: HashMap<String, Any?>): Response? {
        // Adds a flag directly to the caller's map, so params already carries it after the call.
        params[StringFog.decrypt("")] = true
        val cm = CMD.FUN_CONF
        val url = cm.url
        var response: Response? = null
        // With no URL for the command the result is null, which refreshConfig reports as error
        // 8004.
        if (url != null) {
            val httpClient = HttpClient2.getInstanceLazy()
            response = httpClient.getSync(url, params)
        }
        return response
    }

    fun loadConfig(adConfig: Int): FunctionConfig {
        // first, get config from cache
        configCache[adConfig]?.let { return it }

        // Load from settings
        val config = FunctionConfig()
        val main = settings.getFunctionConfig(adConfig)
        val backup = settings.getBackupFunctionConfig(adConfig)

        // Starts with the persisted error code, so a failure from an earlier run is still visible
        // after a restart.
        config.configErrorCode = settings.getFunctionConfigErrorCode(adConfig)
        // if the main text is empty, use the backup
        val text = if (TextUtils.isEmpty(main)) backup else main

        if (!TextUtils.isEmpty(text)) {
            // parse the config
            config.parseConfig(text!!)
        } else {
            // 8001 marks that no stored text exists, but only when no earlier error code is
            // stored.
            if (config.configErrorCode == 0) {
                config.configErrorCode = 8001
            }
        }
        // Even a config without data is cached, so later calls return the same object, which
        // refreshConfig may later change.
        configCache[adConfig] = config
        return config
    }

    private class SwitchDispatchTask(private val onIds: java.util.ArrayList<Int>,
                                     private val offIds: java.util.ArrayList<Int>) : Runnable {

        /**
         * All on callbacks run before any off callbacks, on whichever thread the task is posted
         * to.
         */
        override fun run() {
            for (id in onIds) {
                ArmadaManager.getInstance().onSwitchOn(id)
            }
            for (id in offIds) {
                ArmadaManager.getInstance().onSwitchOff(id)
            }
        }
    }

    /**
     * Empty config data or malformed JSON means no switches change and no callbacks are made.
     */
    private fun dispatchSwitches(config: String?) {
        if (TextUtils.isEmpty(config)) return
        try {
            val arr = JSONArray(config!!)
            val onIds = ArrayList<Int>()
            val offIds = ArrayList<Int>()
            // Fills onIds and offIds with the ids whose state the array turns on or off.
            SwitchConfigManager.applySwitches(arr, null, onIds, offIds)

            if (onIds.size > 0 || offIds.size > 0) {
                val ctx = ArmadaManager.sHostContext
                if (ctx != null) {
                    // Posting to the main looper makes the callbacks run on the UI thread after
                    // refreshConfig has returned, never during it.
                    Handler(Looper.getMainLooper()).post(SwitchDispatchTask(onIds, offIds))
                }
            }
        } catch (_: JSONException) {}
    }

}
