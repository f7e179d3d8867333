/*
 * Builds and sends the app's GET and POST calls. Each public entry point leads to doPost or doGet,
 * which read the domain from DavinciHelper and seed a fresh map with device values: country code,
 * locale and a shortened SIM value. They then merge the caller's payload on top, assemble the URL
 * and pass everything to HttpClient. The https flag picks which fixed prefix and separator
 * surround the domain. The single instance is created and handed to wwkk.Ext through
 * registerInstance.
 */
package com.dorvitec.business.net

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.Utility

class HttpManagerImpl private constructor() : HttpManager {
    override fun post(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>) {
        doPost(url, payload, callback, true, null)
    }

    override fun post(url: String, payload: Map<String, Any>, token: String, callback: HttpClientCallback<*>) {
        doPost(url, payload, callback, true, token)
    }

    override fun postByHttp(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>) {
        doPost(url, payload, callback, false, null)
    }

    /**
     * The three post overloads differ only in the https flag and inputToken; a null or empty
     * inputToken means the shared wwkk.token is sent instead.
     */
    private fun doPost(url: String, payload: Map<String, Any>?, callback: HttpClientCallback<*>, https: Boolean, inputToken: String?) {
        val domain = DavinciHelper.getDomain()
        wwkk.loge(StringFog.decrypt(""))
        val newPayload = HashMap<String, Any>()
        // Any failure while reading device values is printed and swallowed, so the request still
        // goes out with whatever keys were set before the failure.
        try {
            newPayload[StringFog.decrypt("")] = Utility.getCountryCode(wwkk.app())
            newPayload[StringFog.decrypt("")] = Utility.getLocale(wwkk.app())
            val mncSim = Utility.getMncSim(wwkk.app())
            // Only values of at least five characters contribute, and only their first three
            // characters are kept; a six-character value such as 123456 becomes 123.
            if (!TextUtils.isEmpty(mncSim) && mncSim!!.length >= 5) {
                val firstThree = mncSim.substring(0, 3)
                newPayload[StringFog.decrypt("")] = firstThree
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Caller entries are merged last, so a caller key equal to one of the device keys
        // overrides the device value.
        if (payload != null) {
            newPayload.putAll(payload)
        }
        val complexUrl = if (https) StringFog.decrypt("") + domain + StringFog.decrypt("") + url else StringFog.decrypt("") + domain + StringFog.decrypt("") + url
        val token = if (TextUtils.isEmpty(inputToken)) {
            wwkk.token
        } else {
            inputToken
        }
        wwkk.loge(StringFog.decrypt("") + newPayload)
        HttpClient.post(complexUrl, newPayload, token, callback)
    }

    override fun get(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>) {
        doGet(url, payload, callback, true)
    }

    override fun getByHttp(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>) {
        doGet(url, payload, callback, false)
    }

    private fun doGet(url: String, payload: Map<String, Any>?, callback: HttpClientCallback<*>, https: Boolean) {
        val domain = DavinciHelper.getDomain()
        wwkk.loge(StringFog.decrypt(""))
        val newPayload = HashMap<String, Any>()
        // Unlike doPost, these lookups are not wrapped in try, so an exception here reaches the
        // caller and no request is sent.
        newPayload[StringFog.decrypt("")] = Utility.getCountryCode(wwkk.app())
        newPayload[StringFog.decrypt("")] = Utility.getLocale(wwkk.app())
        val mncSim = Utility.getMncSim(wwkk.app())
        if (!TextUtils.isEmpty(mncSim) && mncSim!!.length >= 5) {
            val firstThree = mncSim.substring(0, 3)
            newPayload[StringFog.decrypt("")] = firstThree
        }
        if (payload != null) {
            newPayload.putAll(payload)
        }
        val complexUrl = if (https) StringFog.decrypt("") + domain + StringFog.decrypt("") + url else StringFog.decrypt("") + domain + StringFog.decrypt("") + url
        // GET requests have no token override and always use wwkk.token.
        val token = wwkk.token
        wwkk.loge(StringFog.decrypt("") + newPayload)
        HttpClient.get(complexUrl, newPayload, token, callback)
    }

    /**
     * Sends pid as the only payload entry to a fixed path, through the https variant of get.
     */
    override fun funcGet(pid: Int, callback: HttpClientCallback<*>) {
        val payload = HashMap<String, Any>()
        payload[StringFog.decrypt("")] = pid
        get(StringFog.decrypt(""), payload, callback)
    }

    companion object {
        @Volatile
        private var instance: HttpManagerImpl? = null

        /**
         * Every call passes the same instance to wwkk.Ext.setHttpManager, so calling it again
         * registers the existing manager rather than creating a second one.
         */
        fun registerInstance() {
            // Lazily creates the singleton with double-checked locking
            wwkk.Ext.setHttpManager(instance ?: synchronized(this) {
                instance ?: HttpManagerImpl().also { instance = it }
            })
        }
    }
}
