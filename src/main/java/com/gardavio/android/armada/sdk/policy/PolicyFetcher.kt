/*
 * Downloads the policy configuration at most once per three hours, parses it into PolicyData
 * objects keyed by their JSON keys, and hands them to ArmadaManager.sPolicyControl. fetchPolicy
 * first checks for null inputs, the wifi preference, a non-empty token and the last update time
 * held in IMaterialSettings, then issues an async GET. On an accepted response it stores the raw
 * JSON and a fresh timestamp in the settings, and every callback records its outcome through
 * sDataCollect. parsePolicies reads the policy object either inline or from a body fetched by
 * CoreHelper.get, and parsePolicyEntry turns each entry into a PolicyData.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.http.ResultCallback
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.resource.ui.core.CoreHelper

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

object PolicyFetcher {
    /**
     * 策略更新频率(小时为单位)
     */
    private val UPDATE_POLICY_FREQ_HOURS = 3L

    fun fetchPolicy(context: Context?, settings: IMaterialSettings?) {
        if (context == null || null == settings) return

        if (!DeviceUtil.isWifiPreferred(context)) return

        // 没有token就没有办法请求，也暂时不需要请求
        val token = ArmadaManager.sUtility?.getToken()
        if (token == null || token.isEmpty()) return

        // Example: an update 2 hours ago gives 7,200,000 ms, which is below 10,800,000 ms, so the
        // fetch is skipped. A stored time of 0 or less always fetches.
        val timestamp = settings.getPolicyUpdateTime()
        if (timestamp > 0 && System.currentTimeMillis() -
                timestamp < TimeUnit.HOURS.toMillis(UPDATE_POLICY_FREQ_HOURS)
        ) {
            return
        }
        // No request is made when CMD.PLC_CONF yields no URL.
        val url = CMD.PLC_CONF.getUrl() ?: return
        HttpClient2.getInstanceLazy().getAsync(url, LinkedHashMap<String, String>(), object : ResultCallback<String>() {
            override fun onSuccess(code: Int, result: String?) {
                // Policies, stored JSON and update time change only on HTTP 200 with a body that
                // passes isResponseOk. Otherwise the old timestamp stays, so the next call retries
                // at once instead of waiting three hours.
                if (code == 200 && result != null && isResponseOk(result)) {
                    val map = parsePolicies(result)
                    ArmadaManager.sPolicyControl?.setPolicies(map)

                    // The raw response string is saved, not the parsed map.
                    settings.setPolicy(result)
                    settings.setPolicyUpdateTime(System.currentTimeMillis())
                }
                // Runs whether or not the response was accepted, recording the HTTP code and the
                // raw body, or an empty string when the body is null.
                val map = mapOf(
                        Pair(StringFog.decrypt(""), StringFog.decrypt("")),
                        Pair(StringFog.decrypt(""), code),
                        Pair(StringFog.decrypt(""), result ?: ""))
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), map)
            }

            override fun onFailure(e: Exception) {
                val map = mapOf(
                        Pair(StringFog.decrypt(""), StringFog.decrypt("")),
                        Pair(StringFog.decrypt(""), e.message ?: ""))
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), map)
            }
        })
    }

    /**
     *  是否应返回数据
     */
    fun isResponseOk(result: String): Boolean {
        // Accepts when the field read by optInt is 0. A missing field also defaults to 0 and
        // passes, while invalid JSON returns false.
        try {
            val json = JSONObject(result)
            val result = json.optInt(StringFog.decrypt(""), 0)
            if (result == 0) {
                return true
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }

        return false
    }

    fun parsePolicies(result: String): Map<String, PolicyData> {
        // A LinkedHashMap keeps entries in the order the key iterator yields them.
        val map: MutableMap<String, PolicyData> = LinkedHashMap()
        try {
            val json = JSONObject(result)
            val compressUrl = json.optString(StringFog.decrypt(""))
            // 如果compressUrl存在，消息体是无用的
            val policies = if (!TextUtils.isEmpty(compressUrl)) {
                val body = CoreHelper.get(compressUrl)
                if (body != null) JSONObject(body) else null
            } else {
                // getJSONObject throws if the field is missing, and the catch below then returns
                // an empty map.
                json.getJSONObject(StringFog.decrypt(""))
            }
            policies?.run {
                val iterator = keys()
                var explicitOrImplicitKey: String
                while (iterator.hasNext()) {
                    explicitOrImplicitKey = iterator.next()
                    // One key equal to the decrypted value is skipped. Every other key must hold a
                    // JSON object, or getJSONObject throws and parsing stops.
                    if (explicitOrImplicitKey != StringFog.decrypt("")) {
                        val policyOgj = getJSONObject(explicitOrImplicitKey)
                        val policyData = parsePolicyEntry(policyOgj)
                        map.put(explicitOrImplicitKey, policyData)
                    }
                }
            }

        } catch (e: JSONException) {
            // Parsing stops at the first JSONException, but entries already put into the map are
            // still returned.
            e.printStackTrace()
        }

        return map
    }

    private fun parsePolicyEntry(obj: JSONObject): PolicyData {
        val data = PolicyData()
        // The opt calls default missing numeric fields to 0.
        data.expireTime = obj.optLong(StringFog.decrypt(""), 0L)
        data.version = obj.optInt(StringFog.decrypt(""), 0)
        data.timestamp = obj.optLong(StringFog.decrypt(""), 0L)
        data.count = obj.optInt(StringFog.decrypt(""), 0)
        data.level = obj.optInt(StringFog.decrypt(""))

        val array = obj.optJSONArray(StringFog.decrypt(""))
        if (array != null) {
            var i = 0
            // len is the last index. An empty array gives -1 and returns before the loop.
            val len = array.length() - 1

            if (len < i) {
                return data
            }

            // The post-increment compares the old i with len, so indexes 0 through len are read.
            // For 3 items, len is 2 and items 0, 1 and 2 are visited.
            do {
                try {
                    val valuestr = array.getString(i)
                    // An item must split into exactly two parts, weight then timestamp; items with
                    // any other count are skipped. Bad numbers throw inside the try, so only that
                    // item is lost.
                    val split = valuestr.split(StringFog.decrypt(""))
                    if (split.size == 2) {
                        val weight = split[0].toInt()
                        val timestamp = split[1].toLong()
                        val entry = PolicyData.PolicyEntry()
                        entry.weight = weight
                        entry.timestamp = timestamp
                        data.entries.add(entry)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } while (i++ != len)
        }

        return data
    }

}
