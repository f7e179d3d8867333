/*
 * Holds one parsed configuration response: the function config array, extra config data, version
 * and referrer strings, timing fields and an error code. parseConfig fills it: it clears the
 * cached strings, reads the timing fields from the top-level JSON, and may swap in an inner JSON
 * produced by CoreHelper when a boolean flag is set. It then takes both arrays from the chosen
 * object and takes version, referrer and refresh interval from the top-level object. Parse
 * failures become error codes instead of exceptions, and the getters expose the result through
 * IFunctionConfig.
 */
package com.gardavio.android.armada.sdk.cache

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.resource.ui.core.CoreHelper
import org.json.JSONException
import org.json.JSONObject

class FunctionConfig : IFunctionConfig {

    private var functionConfig : String? = null

    var configData : String? = null

    private var referrer: String? = null

    private var version: String? = null

    /**
     * Defaults to 3 * 60 * 60 = 10800, and parseConfig keeps the current value when the response
     * omits the key because it passes this value as the fallback.
     */
    var refreshInterval = 3 * 60 * 60L
        set(value) {
            field = value
        }

    var startTime: Long = 0
        set(value) {
            field = value
        }

    var endTime: Long = 0
        set(value) {
            field = value
        }

    var lastRequestTime: Long = 0
        set(value) {
            field = value
        }

    var retryTime: Long = 0
        set(value) {
            field = value
        }

    /**
     * 0 after a clean parse, a non-zero value from DeviceUtil.parseNestedInt, 8002 for a
     * JSONException, or 8004 for any other exception.
     */
    private var configErrorCode: Int = 0

    fun setFunctionConfig(functionConfig: String?) {
        this.functionConfig = functionConfig
    }

    override fun getFunctionConfig(): String? {
        return functionConfig
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    override fun getReferrer(): String? {
        return referrer
    }

    fun setVersion(version: String?) {
        this.version = version
    }

    override fun getVersion(): String? {
        return version
    }

    fun setConfigErrorCode(configErrorCode: Int) {
        this.configErrorCode = configErrorCode
    }

    override fun getConfigErrorCode(): Int {
        return configErrorCode
    }


    /**
     * Resets only the three strings, so version, the timing fields, refreshInterval and the error
     * code keep their old values until parseConfig overwrites them.
     */
    private fun clearCache() {
        referrer = null
        functionConfig = null
        configData = null
    }

    /**
     * When parsing fails, fields assigned before the failing step keep their new values and later
     * ones keep their previous values.
     */
    fun parseConfig(str: String) {
        clearCache()
        try {
            val jsonObject = JSONObject(str)
            val optBoolean = jsonObject.optBoolean(StringFog.decrypt(""), false)
            startTime = jsonObject.optLong(StringFog.decrypt(""), 0)
            endTime = jsonObject.optLong(StringFog.decrypt(""), 0)
            lastRequestTime = jsonObject.optLong(StringFog.decrypt(""), 0)
            retryTime = jsonObject.optLong(StringFog.decrypt(""), 0)
            // 加密时配置内容需先经 CoreHelper 解出
            val configJson = if (optBoolean) {
                // getString throws JSONException when the key is missing, and so does a CoreHelper
                // result that is not a JSON object; both end in error code 8002.
                JSONObject(CoreHelper.get(jsonObject.getString(StringFog.decrypt(""))))
            } else {
                jsonObject
            }
            val optLong = configJson.optLong(StringFog.decrypt(""), 0)
            // functionConfig is set only when the array exists and the long is 0 or below. For
            // example, a value of 5 leaves it null, and the refresher then keeps this id pending.
            if (configJson.has(StringFog.decrypt("")) && optLong <= 0) {
                functionConfig = configJson.getJSONArray(StringFog.decrypt("")).toString()
            }
            if (configJson.has(StringFog.decrypt(""))) {
                configData = configJson.getJSONArray(StringFog.decrypt("")).toString()
            }
            // Read from the top-level object, not configJson. optString gives "" for a missing
            // key, so version becomes "" while referrer stays null.
            val optString = jsonObject.optString(StringFog.decrypt(""))
            version = optString
            if (!TextUtils.isEmpty(optString)) {
                // version is itself parsed as JSON, so a non-JSON version string throws and sets
                // error code 8002.
                referrer = JSONObject(optString).optString(StringFog.decrypt(""))
            }
            refreshInterval = jsonObject.optLong(StringFog.decrypt(""), refreshInterval)
            // Scans the raw response string, not the decoded inner object.
            val nestedErrorCode = DeviceUtil.parseNestedInt(str)
            if (nestedErrorCode != 0) {
                configErrorCode = nestedErrorCode
            } else {
                configErrorCode = 0
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            configErrorCode = 8002
        } catch (e: Exception) {
            e.printStackTrace()
            configErrorCode = 8004
        }

    }
}
