/*
 * Fetches the function config for one ad space on a background thread and passes the parsed list
 * to a listener on the main thread. doInBackground asks the Armada manager for the config and
 * returns its JSON text, or null when the ad space is not positive, the parser is missing or
 * nothing came back. onPostExecute writes the ad space into every object under KEY_CONFIG_TYPE,
 * runs the parser and calls the listener. The listener must be set before the task finishes, or
 * the result is dropped.
 */
package com.android.fluyt.function

import android.os.AsyncTask
import android.text.TextUtils

import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IFunctionConfig

import org.json.JSONArray
import org.json.JSONException

/**
 * Function config update thread
 */
internal class FunctionUpdateTask(
    private val mAdSpace: Int,
    private val mConfigParser: FunctionConfigManager.IParseConfig?
) : AsyncTask<Any, Any, String>() {
    interface FunctionUpDateListener {
        fun onFunctionUpdate(adSpace: Int, configs: List<FunctionConfig>)
    }

    companion object {
        private val TAG = FunctionConfigManager.TAG
        /**
         * Puts the ad space into each element and copies it into a new array. Malformed text or
         * any element that is not an object throws JSONException, so the whole result becomes null
         * and no callback is made.
         */
        private fun convertConfigArray(message: String, adSpace: Int): JSONArray? {
            return try {
                val jsonArrayFromServer = JSONArray(message)
                val jsonArrayConvert = JSONArray()
                val functionSize = jsonArrayFromServer.length()
                for (i in 0 until functionSize) {
                    val jsonObject = jsonArrayFromServer.getJSONObject(i)
                    jsonObject.put(FunctionConfig.KEY_CONFIG_TYPE, adSpace)
                    jsonArrayConvert.put(jsonObject)
                }
                jsonArrayConvert
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    private var mFunctionUpDateListener: FunctionUpDateListener? = null
    protected override fun doInBackground(vararg objects: Any): String? {
        if (TLog.DBG) {
            TLog.i(TAG, String.format(StringFog.decrypt(""), mAdSpace))
        }
        if (mAdSpace <= 0 || mConfigParser == null) {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt(""))
            }
            return null
        }
        var updateInfo: String? = null
        var updatedFunctionConfig: IFunctionConfig? = null
        try {
            // Any throwable, including one from Fluyt.getArmada() returning null, is caught here
            // and leaves the config null, which makes the task return null.
            updatedFunctionConfig = Fluyt.getArmada()!!.armadaManager.updateFunctionConfig(mAdSpace)
        } catch (t: Throwable) {
            if (TLog.DBG) {
                t.printStackTrace()
            }
        }
        if (updatedFunctionConfig != null && updatedFunctionConfig.version != null) {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("") + updatedFunctionConfig.version!!)
            }
            // When a version is present but the config text is empty, an empty JSON array is
            // returned instead. The listener is then still called, with an empty list, unlike the
            // null case where no callback happens.
            updateInfo = if (!TextUtils.isEmpty(updatedFunctionConfig.functionConfig)) {
                updatedFunctionConfig.functionConfig
            } else {
                JSONArray().toString()
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, String.format(StringFog.decrypt(""), updateInfo))
        }
        return updateInfo
    }

    override fun onPostExecute(update: String?) {
        super.onPostExecute(update)
        if (update != null && mConfigParser != null) {
            val jsonArray = convertConfigArray(update, mAdSpace)
            if (jsonArray != null) {
                val configs: List<FunctionConfig> =
                    mConfigParser.parseData(jsonArray)
                if (mFunctionUpDateListener != null) {
                    mFunctionUpDateListener!!.onFunctionUpdate(mAdSpace, configs)
                }
            }
        }
    }

    fun setFunctionUpDateListener(functionUpDateListener: FunctionUpDateListener) {
        mFunctionUpDateListener = functionUpDateListener
    }
}
