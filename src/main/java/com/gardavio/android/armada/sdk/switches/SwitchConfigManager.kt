/*
 * Fetches remote on/off switch states over HTTP, stores them in the shared settings and tells the
 * manager which switches changed. Each entry point, and the default listener, starts a
 * SwitchConfigFetchTask on one single-thread executor, so fetches run one after another. A task
 * stamps the request time when it is started, then in the background may sleep a random delay,
 * builds a body of switch ids and device data and posts it. It then parses the switch list, which
 * comes either plain or packed, writes states, timestamps and error codes into settings, and hands
 * a metrics map to the data collector. On the main thread it reports the ids whose stored state
 * changed.
 */
package com.gardavio.android.armada.sdk.switches

import android.os.AsyncTask
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sDataCollect
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sDebugMode
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sHostContext
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sSettings
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sUtility
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil
import com.gardavio.android.resource.ui.core.CoreHelper
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SwitchConfigManager {

    /**
     * The default listener starts a fetch task with the given force flag. resetListener replaces
     * it with a listener that does nothing, so later requestSwitchConfig calls on it are ignored.
     */
    var listener: SwitchConfigListener = object : SwitchConfigListener {
        override fun requestSwitchConfig(isForce: Boolean) {
            SwitchConfigFetchTask().executeOnExecutor(executor, isForce)
        }
    }

    /**
     * With a single thread, a second fetch waits in the queue until the first has finished,
     * including any random delay that the first one sleeps.
     */
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor()

    fun resetListener() {
        listener = DefaultSwitchListener()
    }

    /**
     * The request policy is created on first access through flags, not when this object is
     * initialised.
     */
    private val flagsLazy = lazy { SwitchRequestPolicy() }

    /**
     * This is a policy-gated, non-forced fetch, so the task sleeps a random delay before sending
     * and may send back the stored referrer.
     */
    fun fetchIfNeeded() {
        val policy = flags
        if (policy.shouldRequestSwitchConfig()) {
            if (sDebugMode) {
                ArmadaLog.d(StringFog.decrypt(""))
            }
            SwitchConfigFetchTask().executeOnExecutor(executor, false)
        }
    }

    /**
     * Skips the policy check. A forced task also skips the delay and leaves the stored referrer
     * out of the body.
     */
    fun forceFetch() {
        SwitchConfigFetchTask().executeOnExecutor(executor, true)
    }

    /**
     * This is gated by the same policy as fetchIfNeeded, but the task is started with force true,
     * so it has no delay and sends no stored referrer.
     */
    fun fetchIfEnabled() {
        val policy = flags
        if (policy.shouldRequestSwitchConfig()) {
            if (sDebugMode) {
                ArmadaLog.d(StringFog.decrypt(""))
            }
            SwitchConfigFetchTask().executeOnExecutor(executor, true)
        }
    }

    /**
     * Called after a 200 success or a 304 reply. It stamps the update time and resets the failure
     * counter to zero.
     */
    private fun recordSwitchConfigTime() {
        sSettings?.lastSwitchConfigUpdateTime = TimeUtil.currentTime()
        sSettings?.switchConfigRequestTimes = 0
    }

    /**
     * Counts consecutive failed requests and does nothing while settings are null.
     */
    private fun incrementRequestTimes() {
        val settings = sSettings
        if (settings != null) {
            settings.switchConfigRequestTimes = settings.switchConfigRequestTimes + 1
        }
    }

    /**
     * Stores each entry as state 3 (enabled) or 2 (disabled), and any list passed as null is
     * skipped. Only ids whose stored state changes go into enableIds or disableIds, while allIds
     * gets every entry that parsed. For example, an enabled entry for an id already stored as 3 is
     * added to allIds only. If the array or settings is null, nothing is written.
     */
    fun applySwitches(
        switches: JSONArray?, allIds: MutableList<Int>?,
        enableIds: MutableList<Int>?, disableIds: MutableList<Int>?
    ) {
        val settings = sSettings
        if (switches == null || settings == null) {
            return
        }
        val count = switches.length()
        var json: JSONObject?
        var id: Int
        var enabled: Boolean
        for (index in 0 until count) {
            // A malformed entry is dropped by the catch, and the rest are still processed. Its id
            // is not added to allIds, so if it was requested it ends up with state 1 in
            // requestSwitchConfig.
            try {
                json = switches.getJSONObject(index)
                id = json.getInt(StringFog.decrypt(""))
                enabled = json.getBoolean(StringFog.decrypt(""))
                if (enabled && settings.getSwitch(id) != 3) {
                    settings.setSwitch(id, 3)
                    enableIds?.add(id)
                } else if (!enabled && settings.getSwitch(id) != 2) {
                    settings.setSwitch(id, 2)
                    disableIds?.add(id)
                }
                allIds?.add(id)
            } catch (e: JSONException) {
                if (sDebugMode) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Appends a leading constant, then each id followed by a separator, so the separator also
     * follows the last id. A null list gives an empty string, while an empty list gives just the
     * leading constant.
     */
    private fun encodeIds(ids: List<Int>?): String {
        if (ids == null) {
            return ""
        }
        val builder = StringBuilder()
        builder.append(StringFog.decrypt(""))
        for (id in ids) {
            builder.append(id).append(StringFog.decrypt(""))
        }
        return builder.toString()
    }

    private val flags: SwitchRequestPolicy get() = flagsLazy.value

    /**
     * enabledIds and disabledIds are filled in doInBackground and read in onPostExecute on the
     * main thread, so each instance serves exactly one fetch.
     */
    class SwitchConfigFetchTask : AsyncTask<Boolean, Void, String>() {

        private val enabledIds: ArrayList<Int> = arrayListOf()
        private val disabledIds: ArrayList<Int> = arrayListOf()

        companion object {
            // This is the upper bound, in seconds, of the random delay before a non-forced
            // request, and it is shared by all tasks.
            private var maxDelaySeconds = 300
        }

        /**
         * The result is always null. What the task produces is its writes to settings and the two
         * id lists.
         */
        override fun doInBackground(vararg p0: Boolean?): String? {
            return fetchConfig(*p0)
        }

        override fun onPostExecute(result: String?) {
            applyPendingSwitches(result)
        }

        /**
         * Runs when the task is started, before it waits in the executor queue or sleeps its
         * delay.
         */
        override fun onPreExecute() {
            sSettings?.switchConfigLastRequestTime = TimeUtil.currentTime()
        }

        /**
         * Only the first argument is read, and a null value ends the task without a request.
         */
        protected fun fetchConfig(vararg p0: Boolean?): String? {
            if (p0[0] == null) {
                return null
            }
            val force = p0[0]!!

            if (!force) {
                // 非强制请求前随机延迟
                val max = if (sDebugMode) 1 else maxDelaySeconds
                // nextInt(max) gives 0 to max-1, so the delay is 0 to 299 whole seconds, or always
                // 0 in debug mode where max is 1. For example, a draw of 42 gives 42000 ms.
                val time: Long = (Random().nextInt(max) * 1000).toLong()
                try {
                    // This sleep holds the executor's only thread, so queued fetches wait behind
                    // it. An interrupt ends the sleep early, and the request is still sent.
                    Thread.sleep(time)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            requestSwitchConfig(force)
            return null
        }

        /**
         * The result argument is unused. Only ids whose stored state changed in this response are
         * reported.
         */
        protected fun applyPendingSwitches(result: String?) {
            for (id in enabledIds) {
                ArmadaManager.getInstance().onSwitchOn(id)
            }
            for (id in disabledIds) {
                ArmadaManager.getInstance().onSwitchOff(id)
            }
        }

        private fun requestSwitchConfig(force: Boolean) {
            val ids = ArmadaManager.getInstance().switchIds
            // With no registered switch ids, no request is sent and no metrics are recorded.
            if (ids.isEmpty()) {
                if (sDebugMode) {
                    ArmadaLog.e(StringFog.decrypt(""))
                }
                return
            }
            val settings = sSettings
            val body: MutableMap<String, Any?> = HashMap()
            // A referrer saved from an earlier response is sent back only on non-forced requests.
            val referrer = if (!force && settings != null) settings.switchTransBack else null
            if (!TextUtils.isEmpty(referrer)) {
                body[StringFog.decrypt("")] = referrer!!
            }
            body[StringFog.decrypt("")] = ids
            val country = DeviceUtil.getCountry(sHostContext)
            if (!TextUtils.isEmpty(country)) {
                body[StringFog.decrypt("")] = country
            }
            body[StringFog.decrypt("")] = sDebugMode
            val language = DeviceUtil.getLocaleTag(sHostContext)
            if (!TextUtils.isEmpty(language)) {
                body[StringFog.decrypt("")] = language
            }
            val operator = DeviceUtil.getSimOperator(sHostContext)
            // The operator string must have at least five characters, and only its first three are
            // sent, e.g. "310260" sends "310".
            if (!TextUtils.isEmpty(operator) && operator.length >= 5) {
                body[StringFog.decrypt("")] = operator.substring(0, 3)
            }
            val utility = sUtility
            if (utility != null) {
                body[StringFog.decrypt("")] = utility.versionCode
                body[StringFog.decrypt("")] = utility.fluytVersionCode
            }
            body[StringFog.decrypt("")] = true

            // fillDeviceInfo adds its entries into the same body map before it is posted.
            DeviceUtil.fillDeviceInfo(sHostContext, body)
            // cost covers only the network call, in milliseconds, and goes into the metrics.
            val startTime = System.currentTimeMillis()
            val response = postRequest(body)
            val cost = System.currentTimeMillis() - startTime
            var responseBody = ""
            var errCode: Int = 0
            var respCode = 0
            var serverSwitchUpdateTimestamp: Long = 0
            var versionTimestamp: Long = 0
            var configTimestamp: Long = 0
            var responseTimestamp: Long = 0
            val result = HashMap<String, Any?>()
            if (response != null) {
                try {
                    responseBody = response.body()?.string() ?: ""
                    respCode = response.code()
                    // An empty body becomes an empty JSONObject, so the later opt calls return
                    // their defaults. The fields are read only when there is text.
                    val json =
                        if (TextUtils.isEmpty(responseBody)) JSONObject() else JSONObject(
                            responseBody
                        )
                    if (!TextUtils.isEmpty(responseBody)) {
                        errCode = json.optInt(StringFog.decrypt(""), 0)
                        serverSwitchUpdateTimestamp = json.optLong(StringFog.decrypt(""), 0)
                        versionTimestamp = json.optLong(StringFog.decrypt(""), 0)
                        configTimestamp = json.optLong(StringFog.decrypt(""), 0)
                        responseTimestamp = json.optLong(StringFog.decrypt(""), 0)
                    }
                    // Success needs both HTTP 200 and a zero error code in the body. A 200 reply
                    // with a nonzero code takes the final else branch.
                    if (respCode == 200 && errCode == 0) {
                        if (sDebugMode) {
                            ArmadaLog.d(StringFog.decrypt("") + responseBody)
                        }
                        var switchArray: JSONArray? = null
                        // When the flag is set, the switch array is inside a packed string that
                        // CoreHelper.get turns into JSON text. A parse error there is caught below
                        // and recorded as 8002.
                        val isPacked = json.optBoolean(StringFog.decrypt(""), false)
                        if (!isPacked) {
                            switchArray = json.optJSONArray(StringFog.decrypt(""))
                        } else {
                            val packedText = json.optString(StringFog.decrypt(""))
                            if (!TextUtils.isEmpty(packedText)) {
                                val jsonText = CoreHelper.get(packedText)
                                val obj = JSONObject(jsonText)
                                switchArray = obj.optJSONArray(StringFog.decrypt(""))
                            }
                        }
                        val allIds = mutableListOf<Int>()
                        applySwitches(switchArray, allIds, enabledIds, disabledIds)
                        // After every id the response covered is removed, the requested ids that
                        // are left are stored as state 1. For example, requesting [1,2,3] with a
                        // reply covering 1 and 3 sets id 2 to 1.
                        ids.removeAll(allIds)
                        for (id in ids) {
                            sSettings?.setSwitch(id, 1)
                        }
                        // A received referrer is parsed by saveReferrer and also stored raw, so it
                        // can be sent back on the next non-forced request.
                        val receivedReferrer = json.optString(StringFog.decrypt(""))
                        if (!TextUtils.isEmpty(receivedReferrer)) {
                            saveReferrer(receivedReferrer)
                            sSettings?.switchTransBack = receivedReferrer
                        }
                        recordSwitchConfigTime()
                        // After a success, the stored error code is taken from parseNestedInt over
                        // the raw response text.
                        val nestedErrCode: Int = DeviceUtil.parseNestedInt(responseBody)
                        sSettings?.switchConfigErrorCode =
                            if (nestedErrCode != 0) nestedErrCode else 0
                    } else if (respCode == 304) {
                        // 304表示数据未改变
                        recordSwitchConfigTime()
                        if (sDebugMode) {
                            ArmadaLog.e(StringFog.decrypt(""))
                        }
                    } else {
                        // For any other reply, the stored error code is the body's code, or the
                        // HTTP code when that is 0. For example, HTTP 500 with an empty body
                        // stores 500, and HTTP 200 with body code 7 stores 7.
                        if (sDebugMode) {
                            ArmadaLog.e(StringFog.decrypt("") + respCode)
                        }
                        sSettings?.switchConfigErrorCode =
                            if (errCode == 0) respCode else errCode
                    }
                } catch (e: Exception) {
                    // Any exception while reading or parsing the response stores 8002.
                    if (sDebugMode) {
                        ArmadaLog.e(StringFog.decrypt("") + e.message)
                    }
                    sSettings?.switchConfigErrorCode = 8002
                }
            } else {
                // No response, because the request threw or had no URL, stores 8004 and leaves
                // respCode at 0, which counts as a failure below.
                if (sDebugMode) {
                    ArmadaLog.e(StringFog.decrypt(""))
                }
                sSettings?.switchConfigErrorCode = 8004
            }

            // Each timestamp is saved only if it is positive and newer than the one already
            // stored, and either update also saves the server update timestamp. For example, with
            // 100 stored, a reply of 150 is saved and a reply of 90 is ignored.
            if (respCode == 200 && errCode == 0) {
                if (settings != null) {
                    if (versionTimestamp > 0 && versionTimestamp > settings.switchConfigVersionTimestamp) {
                        settings.switchConfigVersionTimestamp = versionTimestamp
                        settings.switchConfigUpdateServerTimestamp = serverSwitchUpdateTimestamp
                    }
                    if (configTimestamp > 0 && configTimestamp > settings.switchConfigConfigTimestamp) {
                        settings.switchConfigConfigTimestamp = configTimestamp
                        settings.switchConfigUpdateServerTimestamp = serverSwitchUpdateTimestamp
                    }
                }
                result[StringFog.decrypt("")] = true
            } else if (respCode == 304) {
                result[StringFog.decrypt("")] = true
            } else {
                // Failures raise the consecutive counter, while 200 successes and 304 replies
                // reset it through recordSwitchConfigTime.
                result[StringFog.decrypt("")] = false
                incrementRequestTimes()
            }

            // The metrics carry the changed ids encoded by encodeIds, along with the raw and
            // stored timestamps.
            result[StringFog.decrypt("")] = encodeIds(enabledIds)
            result[StringFog.decrypt("")] = encodeIds(disabledIds)
            result[StringFog.decrypt("")] = serverSwitchUpdateTimestamp
            settings?.let {
                result[StringFog.decrypt("")] = it.switchConfigUpdateServerTimestamp
            }
            result[StringFog.decrypt("")] = versionTimestamp
            result[StringFog.decrypt("")] = configTimestamp
            result[StringFog.decrypt("")] = responseTimestamp
            settings?.lastVersionCode?.let {
                result[StringFog.decrypt("")] = it
            }
            settings?.currentVersionCode?.let {
                result[StringFog.decrypt("")] = it
            }
            // After a success, ids holds only the requested ids the response did not cover.
            // Otherwise it still holds the full requested list.
            result[StringFog.decrypt("")] = encodeIds(ids)
            result[StringFog.decrypt("")] = StringFog.decrypt("")
            result[StringFog.decrypt("")] = respCode
            result[StringFog.decrypt("")] = errCode
            result[StringFog.decrypt("")] = cost
            // The metrics map is handed over only when a data collector is set.
            sDataCollect?.recordInternalData(StringFog.decrypt(""), result)
        }

        /**
         * Returns null when the URL is missing or the call throws, and requestSwitchConfig records
         * a null response as error 8004.
         */
        fun postRequest(body: MutableMap<String, Any?>): Response? {
            var response: Response? = null
            try {
                val url = CMD.SW_CONF.url
                if (url != null) {
                    response = HttpClient2.getInstanceLazy().getSync(url, body)
                }
            } catch (e: Exception) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.e(StringFog.decrypt("") + e.javaClass.name)
                }
            }
            return response
        }

        /**
         * Pulls one string field out of the referrer JSON. If parsing fails, the stored referrer
         * becomes null, and the manager is still notified with the old value and null.
         */
        private fun saveReferrer(referrer: String) {
            var referrerTrue: String? = null
            try {
                referrerTrue = JSONObject(referrer).getString(StringFog.decrypt(""))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            val lastReferrer = sSettings?.switchReferrer
            sSettings?.switchReferrer = referrerTrue
            ArmadaManager.getInstance().onSwitchReferrerUpdated(lastReferrer, referrerTrue)
        }
    }

    /**
     * Installed by resetListener, and it ignores every request.
     */
    class DefaultSwitchListener : SwitchConfigListener {
        override fun requestSwitchConfig(isForce: Boolean) {
        }
    }
}
