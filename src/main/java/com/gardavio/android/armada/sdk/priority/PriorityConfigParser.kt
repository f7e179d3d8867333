/*
 * Turns a JSON object whose keys are decimal integers and whose values are arrays into a map from
 * each integer to that array's JSON text. If parsing fails, the map is cleared and a record is
 * sent to the SDK's data collector. Any malformed input therefore yields an empty map, never a
 * partial one.
 */
package com.gardavio.android.armada.sdk.priority

import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog

import org.json.JSONException
import org.json.JSONObject

object PriorityConfigParser {

    private var cachedJson: String = StringFog.decrypt("")
    private var cacheKey: String = StringFog.decrypt("")
    private var cacheSource: String = StringFog.decrypt("")
    private val TAG = PriorityConfigParser::class.java.simpleName

    fun getCachedJson(): String {
        return cachedJson
    }

    /**
     * Keys with an empty or missing array are skipped. For example, {"3":[1,2],"5":[],"7":"x"}
     * gives {3 to "[1,2]"}: key 5 has no elements, and optJSONArray returns null for the string
     * under key 7.
     */
    fun parseArrayMap(json: String): HashMap<Int, String> {
        val result = HashMap<Int, String>()
        if (TextUtils.isEmpty(json)) return result
        try {
            val root = JSONObject(json)
            val keys = root.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (TextUtils.isEmpty(key)) continue
                val array = root.optJSONArray(key)
                if (array != null && array.length() > 0) {
                    // A key such as "a" makes parseInt throw NumberFormatException, which also
                    // throws away every entry collected before it.
                    val priorityId = Integer.parseInt(key)
                    val ids = array.toString()
                    result[priorityId] = ids
                }
            }
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(TAG, StringFog.decrypt("") + result)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            val reason = StringFog.decrypt("")
            // The map is cleared so that callers get either every entry or none; the same clearing
            // is repeated in each catch below.
            result.clear()
            val internalParams = HashMap<String, Any>()
            internalParams[StringFog.decrypt("")] = reason
            val dataCollect = ArmadaManager.sDataCollect
            // When sDataCollect is null, the failure is only printed and nothing is recorded.
            dataCollect?.recordInternalData(StringFog.decrypt(""), internalParams)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            val reason = StringFog.decrypt("")
            result.clear()
            val internalParams = HashMap<String, Any>()
            internalParams[StringFog.decrypt("")] = reason
            val dataCollect = ArmadaManager.sDataCollect
            dataCollect?.recordInternalData(StringFog.decrypt(""), internalParams)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            val reason = StringFog.decrypt("")
            result.clear()
            val internalParams = HashMap<String, Any>()
            internalParams[StringFog.decrypt("")] = reason
            val dataCollect = ArmadaManager.sDataCollect
            dataCollect?.recordInternalData(StringFog.decrypt(""), internalParams)
        }
        return result
    }
}
