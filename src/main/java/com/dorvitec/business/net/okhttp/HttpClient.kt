/*
 * Wraps OkHttp to send GET requests with a query string and POST requests with a JSON body, then
 * passes the outcome to an HttpClientCallback. A plain client is always built, while a second
 * client with a custom SSL socket factory exists only if OkHttpBuilderHelper configured it, and
 * that second client is the default choice. get and post check the URL, build a Request through
 * buildRequest and enqueue it. The Callback from getCallBack then turns OkHttp results into
 * notifyResponse or notifyError.
 */
package com.dorvitec.business.net.okhttp

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorvitec.business.utils.OkHttpBuilderHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

object HttpClient {
    private val JSON = MediaType.parse(StringFog.decrypt(""))
    private val defaultSslOkHttpClient: OkHttpClient
    /**
     * Stays null when addSslSocketFactory returns false, and getClient(true) then returns null.
     */
    private var customSslOkHttpClient: OkHttpClient? = null

    init {
        defaultSslOkHttpClient = OkHttpClient.Builder().build()
        val builder = OkHttpClient.Builder()
        if (OkHttpBuilderHelper.addSslSocketFactory(builder)) {
            customSslOkHttpClient = builder.build()
        }
    }

    fun getClient(addSocketFactory: Boolean = true): OkHttpClient? {
        return if (addSocketFactory) customSslOkHttpClient else defaultSslOkHttpClient
    }

    fun get(url: String, params: Map<String, Any>, token: String?, httpClientCallback: HttpClientCallback<*>?, addSocketFactory: Boolean = true) {
        // A blank or unparseable URL is reported as an error only when a callback is present.
        if ((TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) && httpClientCallback != null) {
            httpClientCallback.notifyError(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        val request = buildRequest(url, params, null, token)
        (getClient(addSocketFactory)?.newCall(request)?.enqueue(getCallBack(httpClientCallback)))
                ?: httpClientCallback?.notifyError(IllegalStateException(StringFog.decrypt("")))
    }

    fun post(url: String, payload: Any, token: String?, httpClientCallback: HttpClientCallback<*>?, addSocketFactory: Boolean = true) {
        if ((TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) && httpClientCallback != null) {
            httpClientCallback.notifyError(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        // The payload is serialized with Gson, so a Map becomes a JSON object of its entries.
        val body = Gson().toJson(payload)
        val request = buildRequest(url, null, RequestBody.create(JSON, body), token)
        (getClient(addSocketFactory)?.newCall(request)?.enqueue(getCallBack(httpClientCallback)))
                ?: httpClientCallback?.notifyError(IllegalStateException(StringFog.decrypt("")))
    }

    private fun buildRequest(url: String, params: Map<String, Any>?, body: RequestBody?, token: String?): Request {
        val builder = Request.Builder()
        // A non-null params map means a GET and its pairs are appended to the URL; a non-null body
        // switches the builder to POST.
        if (null != params) {
            builder.url(url + generateParams(params))
        } else {
            builder.url(url)
        }
        // The token header is added only for a non-empty token, with a fixed prefix before it.
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + token)
        }
        if (null != body) {
            builder.post(body)
        }
        return builder.build()
    }

    private fun getCallBack(httpClientCallback: HttpClientCallback<*>?): Callback {
        return object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    httpClientCallback?.notifyError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (null != httpClientCallback) {
                        val ret = response.code()
                        // Only a 200 response with a body passes its text along; any other code,
                        // such as 404, reaches onResponse with a null string, so the caller can
                        // still branch on the code.
                        if (ret == 200 && null != response.body()) {
                            val responseBody = response.body()
                            // string() reads the body on OkHttp's worker thread, before the result
                            // is posted to the main thread.
                            val body = responseBody?.string()
                            try {
                                httpClientCallback.notifyResponse(ret, body)
                            } catch (e: JsonSyntaxException) {
                                httpClientCallback.notifyError(e)
                            }

                        } else {
                            httpClientCallback.notifyResponse(ret, null)
                        }
                    }
                }

            }

    }

    private fun generateParams(map: Map<String, Any>): String {
        val params = StringBuilder()
        for ((key, value) in map) {
            appendParam(params, key, value)
        }
        if (map.isNotEmpty()) {
            // Each pair was written with a leading separator, so the first character is replaced
            // to start the query; an empty map yields an empty string.
            params.replace(0, 1, StringFog.decrypt(""))
        }
        return params.toString()
    }

    private fun appendParam(buf: StringBuilder?, key: String, obj: Any?) {
        if (null != buf && null != obj) {
            buf.append(StringFog.decrypt(""))
            buf.append(key)
            buf.append(StringFog.decrypt(""))
            // Values are written as their toString() text, with no encoding step here.
            buf.append(obj)
        }
    }
}
