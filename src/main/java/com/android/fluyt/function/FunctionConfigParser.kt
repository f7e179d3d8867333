/*
 * Turns a JSON array into a list of FunctionConfig objects, one per element that is a JSON object,
 * and each object fills itself through its own parseJson. Elements that are not objects are
 * skipped, and a null array gives an empty list.
 */
package com.android.fluyt.function

import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog

import org.json.JSONArray

/**
 * Function config json parser
 */
internal class FunctionConfigParser : FunctionConfigManager.IParseConfig {

    companion object {
        private val TAG = FunctionConfigParser::class.java.simpleName
    }

    override fun parseData(configArray: JSONArray?): List<FunctionConfig> {

        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + configArray!!)
        }
        val list = ArrayList<FunctionConfig>()
        if (configArray != null) {
            val size = configArray.length()
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("") + size)
            }
            var i = 0
            while (i < size) {
                // optJSONObject returns null for an element that is not an object, such as a
                // number or string, so that entry is dropped instead of failing the whole parse,
                // and the list may end up shorter than size.
                val jsonObject = configArray.optJSONObject(i)
                if (jsonObject != null) {
                    val config = FunctionConfig()
                    config.parseJson(jsonObject)
                    list.add(config)
                }
                i++
            }
        }

        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + list.size)
        }
        return list
    }

}
