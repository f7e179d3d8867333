/*
 * Wraps one shared OkHttp client for GET requests and JSON POST requests, each in a blocking and a
 * callback form. The client is built from ArmadaManager's host context and utility. Until both
 * exist, each read of `client` tries again; after that, a failed build leaves it null for good and
 * every request fails. All requests go through buildRequest, which adds the token header, caller
 * headers, a query string from buildQuery and an optional body. Async responses pass through
 * createCallback, which hands 200 bodies to the ResultCallback either as text or parsed with Gson.
 */
package com.gardavio.android.armada.http

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 对OkHttp3 做简单封装, 提供同步和异步接口,
 * 以及post传递json和获取 json字符串
 * https的证书按IUtility中配置的路径加载
 */

class HttpClient2 private constructor() {

    /**
     * The getter rebuilds only while configured is false. Once the context and utility have been
     * seen, a null client stays null, so request methods report IllegalStateException.
     */
    private var client: OkHttpClient? = null
        get() {
            if (field == null && !configured) {
                initClient()
            }
            return field
        }

    /**
     * Becomes true as soon as both host context and utility are non-null, even if SSL setup then
     * fails, which stops the getter from retrying.
     */
    private var configured = false

    /**
     * The first build attempt runs here, once, when the companion's lazy instance is created.
     */
    init {
        initClient()
    }

    // The client needs the host context and utility; while they are not set yet it is built again on use.
    private fun initClient() {
        // Both timeouts apply to every request made through this client.
        val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)

        val context = ArmadaManager.sHostContext
        val utility = ArmadaManager.sUtility
        // True only when the client may be built: either certificates are ignored and builder
        // defaults are used, or configureSsl succeeded.
        var hasInit = false
        if (context != null && utility != null) {
            configured = true
            if (utility.ignoreSSLCertificate()) {
                // ignore SSL certificate
                hasInit = true
            } else {
                // open ssl
                hasInit = configureSsl(context,
                        builder,
                        utility.certificatePathType,
                        utility.certificateFilePath,
                        utility.certificatePassword)
            }
        }

        // create client
        if (hasInit) {
            // A build exception is printed and leaves client null; configured is already true, so
            // the getter will not try again.
            try {
                client = builder.build()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Loads a certificate file into a trust store and installs a matching socket factory on the
     * builder, returning false on any failure so that initClient builds no client. pathType
     * chooses among four fixed constants: app assets, internal files dir, external Downloads files
     * dir, or a plain path. Any other value returns false.
     */
    private fun configureSsl(context: Context,
                             builder: OkHttpClient.Builder,
                             pathType: String?,
                             filePath: String?,
                             password: String?): Boolean {

        val keyStore: KeyStore
        val cins: BufferedInputStream

        try {
            if (StringFog.decrypt("") == pathType) {
                // Only this branch checks filePath for null. In the others, a null path makes File
                // throw NullPointerException, which the RuntimeException catch turns into false.
                cins = BufferedInputStream(context.resources.assets.open(filePath ?: return false))
            } else if (StringFog.decrypt("") == pathType) {
                cins = BufferedInputStream(FileInputStream(File(context.filesDir, filePath)))
            } else if (StringFog.decrypt("") == pathType) {
                cins = BufferedInputStream(FileInputStream(File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePath)))
            } else if (StringFog.decrypt("") == pathType) {
                cins = BufferedInputStream(FileInputStream(File(filePath)))
            } else {
                return false
            }
            // A keystore of the platform default type, not yet loaded; one of the two steps below
            // must load it before use.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        } catch (e: KeyStoreException) {
            return false
        } catch (e: RuntimeException) {
            return false
        } catch (e: IOException) {
            return false
        }

        // aEx keeps the first exception seen, and msg collects descriptions from both load
        // attempts for the debug log.
        var aEx: Exception? = null
        var msg = ""

        //
        // first, load the stream as a key store
        //
        cins.mark(Int.MAX_VALUE)
        // The first attempt reads the file as a password-protected keystore (a null password is
        // passed as null). The mark set on the stream just before lets the second step rewind if
        // this fails.
        val successStoreP12 = try {
            keyStore.load(cins, password?.toCharArray())
            true
        } catch (e: IOException) {
            msg += StringFog.decrypt("") + e
            aEx = e
            false
        } catch (e: NoSuchAlgorithmException) {
            msg += StringFog.decrypt("") + e
            aEx = e
            false
        } catch (e: RuntimeException) {
            msg += StringFog.decrypt("") + e
            aEx = e
            false
        } catch (e: CertificateException) {
            msg += StringFog.decrypt("") + e
            aEx = e
            false
        }

        //
        // second, load-> generateCertificates - > setCertificateEntry
        //
        var successStoreCer = false
        try {
            // Only after a failed load is the stream rewound and the store initialised empty with
            // load(null, null); setCertificateEntry would throw on an unloaded store. After a
            // successful load, this step reads whatever remains of the stream, and if it throws,
            // the loaded store is still kept.
            if (aEx != null) {
                cins.reset()
                keyStore.load(null, null)
            }
            val certificateFactory = CertificateFactory.getInstance(StringFog.decrypt(""))
            val certificates = certificateFactory.generateCertificates(cins)
            var index = 0
            for (certificate in certificates) {
                // Aliases are the positions as strings, so a file holding three certificates
                // yields entries "0", "1" and "2".
                keyStore.setCertificateEntry(index.toString(), certificate)
                index++
            }
            successStoreCer = true
        } catch (e: KeyStoreException) {
            // The separator is added only when the first step already wrote a message, and aEx
            // still points to the earlier exception if there was one.
            if (!TextUtils.isEmpty(msg)) {
                msg += StringFog.decrypt("")
            }

            if (aEx == null) {
                aEx = e
            }

            msg += StringFog.decrypt("") + e
        } catch (e: RuntimeException) {
            if (!TextUtils.isEmpty(msg)) {
                msg += StringFog.decrypt("")
            }

            if (aEx == null) {
                aEx = e
            }

            msg += StringFog.decrypt("") + e
        } catch (e: IOException) {
            if (!TextUtils.isEmpty(msg)) {
                msg += StringFog.decrypt("")
            }

            if (aEx == null) {
                aEx = e
            }

            msg += StringFog.decrypt("") + e
        } catch (e: NoSuchAlgorithmException) {
            if (!TextUtils.isEmpty(msg)) {
                msg += StringFog.decrypt("")
            }

            if (aEx == null) {
                aEx = e
            }

            msg += StringFog.decrypt("") + e
        } catch (e: CertificateException) {
            if (!TextUtils.isEmpty(msg)) {
                msg += StringFog.decrypt("")
            }

            if (aEx == null) {
                aEx = e
            }

            msg += StringFog.decrypt("") + e
        }

        try {
            // The stream is closed after both attempts, whatever their outcome.
            cins.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Setup fails only when neither interpretation of the file worked; one success is enough
        // to continue.
        if (!successStoreP12 && !successStoreCer) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(StringFog.decrypt("") + msg + StringFog.decrypt("") + aEx)
            }
            return false
        }

        val trustManagerFactory: TrustManagerFactory
        val sc: SSLContext
        try {
            // Trust managers come from the filled store. SSLContext gets no key managers, so the
            // store serves only to verify the server.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)

            sc = SSLContext.getInstance(StringFog.decrypt(""))
            sc.init(null, trustManagerFactory.trustManagers, SecureRandom())
        } catch (e: KeyStoreException) {
            var smgs = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(StringFog.decrypt("") + smgs + StringFog.decrypt("") + msg)
            }
            return false
        } catch (e: KeyManagementException) {
            var smgs = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(StringFog.decrypt("") + smgs + StringFog.decrypt("") + msg)
            }
            return false
        } catch (e: RuntimeException) {
            var smgs = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(StringFog.decrypt("") + smgs + StringFog.decrypt("") + msg)
            }
            return false
        } catch (e: NoSuchAlgorithmException) {
            var smgs = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(StringFog.decrypt("") + smgs + StringFog.decrypt("") + msg)
            }
            return false
        }

        // Create an ssl socket factory with the trust managers of the key store
        val sslSocketFactory = sc.socketFactory
        // The first trust manager is cast to X509TrustManager for the two-argument overload; with
        // none, the single-argument overload is used.
        if (sslSocketFactory != null) {
            val trustManagers = trustManagerFactory.trustManagers
            if (trustManagers.size > 0) {
                val trustManager = trustManagers[0]
                builder.sslSocketFactory(sslSocketFactory, trustManager as X509TrustManager)
            } else {
                builder.sslSocketFactory(sslSocketFactory)
            }

        }

        return true
    }

    fun getAsync(url: String, params: Map<String, Any?>, callback: ResultCallback<*>) {
        getAsyncWithHeaders(url, null, params, callback)
    }

    fun getAsyncWithHeaders(url: String, headers: Map<String, String>?, params: Map<String, Any?>, callback: ResultCallback<*>?) {
        // An empty url is reported through postFailure before the client is looked up.
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.postFailure(IllegalArgumentException(StringFog.decrypt("")))
            return
        }

        // Reading through the getter may trigger another initClient attempt.
        val client = this.client
        if (client == null) {
            if (callback != null) {
                callback.postFailure(IllegalStateException(StringFog.decrypt("")))
            }
            return
        }

        var request: Request? = null
        // buildRequest errors, such as a url that Request.Builder rejects, reach the callback
        // instead of propagating.
        try {
            val utility = ArmadaManager.sUtility
            request = buildRequest(url, headers, params, null, utility?.token)
        } catch (e: Exception) {
            if (callback != null) {
                callback.postFailure(e)
            }
            return
        }

        if (request != null) {
            val call = client.newCall(request)
            // The response is handled later, on OkHttp's dispatcher thread, by the wrapper from
            // createCallback.
            call.enqueue(createCallback(callback))
        }
    }


    /**
     * Blocking form of the GET path. The request is built before the client is checked, so url
     * errors throw first; the caller owns and must close the returned Response.
     */
    @Throws(Exception::class)
    fun getSync(url: String, params: Map<String, Any?>): Response {
        val utility = ArmadaManager.sUtility
        val request = buildRequest(url, null, params, null, utility?.token)
        val client = this.client
        if (client != null) {
            val call = client.newCall(request)
            return call.execute()
        } else {
            throw IllegalStateException(StringFog.decrypt(""))
        }
    }

    fun postJsonAsync(url: String, requestJsonObj: Any, callback: ResultCallback<*>) {
        postJsonAsyncWithHeaders(url, null, requestJsonObj, callback)
    }

    fun postJsonAsyncWithHeaders(url: String, headers: Map<String, String>?, requestJsonObj: Any, callback: ResultCallback<*>?) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.postFailure(IllegalArgumentException(StringFog.decrypt("")))
            return
        }

        val client = this.client
        if (client == null) {
            if (callback != null) {
                callback.postFailure(IllegalStateException(StringFog.decrypt("")))
            }
            return
        }

        // Gson construction is guarded. An Error is turned into an IllegalStateException carrying
        // its class simple name and message.
        val gson: Gson
        try {
            gson = Gson()
        } catch (e: Exception) {
            if (callback != null) {
                callback.onFailure(e)

            }
            return
        } catch (e: Error) {
            if (callback != null) {
                callback.postFailure(IllegalStateException(e.javaClass.simpleName + StringFog.decrypt("") + e.message))
            }
            return
        }
        // Serialisation sits outside the try, so a Gson failure here propagates to the caller
        // rather than to the callback.
        val requestBodyJson = gson.toJson(requestJsonObj)

        val body = RequestBody.create(MEDIA_TYPE_JSON, requestBodyJson)
        var request: Request? = null
        try {
            val utility = ArmadaManager.sUtility
            request = buildRequest(url, headers, null, body, utility?.token)
        } catch (e: Exception) {
            if (callback != null) {
                callback.postFailure(e)
            }
            return
        }

        if (request != null) {
            val call = client.newCall(request)
            call.enqueue(createCallback(callback))
        }
    }

    /**
     * 同步post json 到特定url
     *
     * @return 请求的响应
     * @throws Exception 请求失败时
     */
    @Throws(Exception::class)
    fun postJsonSync(url: String, headers: Map<String, String>?, requestJsonObj: Any): Response {
        // Serialisation and request building happen before the client check, so their exceptions
        // throw from here; the caller must close the returned Response.
        val utility = ArmadaManager.sUtility
        val token = utility?.token
        val req = buildRequest(url, headers, null,
                RequestBody.create(MEDIA_TYPE_JSON, Gson().toJson(requestJsonObj)), token)
        val client = this.client
        if (client == null)
            throw IllegalStateException(StringFog.decrypt(""))
        val call = client.newCall(req)
        return call.execute()
    }

    /**
     * With params, a mutable copy goes to buildQuery, so removing the flag key there leaves the
     * caller's map unchanged. A non-empty token adds one header with a fixed prefix. Caller
     * headers use addHeader, so repeated names are kept. A body makes the request a POST;
     * otherwise the builder's default GET applies.
     */
    @Throws(Exception::class)
    private fun buildRequest(url: String, headers: Map<String, String>?, params: Map<String, Any?>?, body: RequestBody?, token: String?): Request {
        val builder = Request.Builder()

        if (params != null) {
            // The query string is concatenated straight onto url.
            builder.url(url + buildQuery(params.toMutableMap()))
        } else {

            builder.url(url)
        }
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + token)
        }
        if (headers != null) {
            val set = headers.entries
            for (entry in set) {
                builder.addHeader(entry.key, entry.value)
            }
        }
        if (body != null) {
            builder.post(body)
        }
        return builder.build()
    }

    private fun createCallback(b: ResultCallback<*>?): Callback {
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                b?.postFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()

                if (b != null) {
                    val code = response.code()

                    // Only code 200 is parsed. Any other code is still delivered as success with a
                    // null result, e.g. 404 becomes postSuccess(404, null), so callers must check
                    // the code.
                    if (code == 200) {
                        if (body != null) {
                            try {
                                val str = body.string()
                                // A String result type receives the raw text; any other type is
                                // parsed with Gson, and parse errors go to postFailure.
                                if (b.getResultType() == String::class.java) {
                                    b.postSuccess(code, str)
                                } else {
                                    val gson = Gson()
                                    val `object`: Any? = gson.fromJson(str, b.getResultType())
                                    b.postSuccess(code, `object`)
                                }
                            } catch (e: Exception) {
                                b.postFailure(e)
                            }

                        } else {
                            b.postSuccess(code, null)
                        }
                    } else {
                        b.postSuccess(code, null)
                    }
                }

                // The body is closed after every branch, including when no callback was given.
                closeBody(body)
            }
        }
        return callback
    }

    /**
     * An IllegalStateException from close is printed and not passed on.
     */
    private fun closeBody(body: ResponseBody?) {
        if (body != null) {
            try {
                body.close()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }

    //--------------
    //query
    //--------------
    private fun buildQuery(params: MutableMap<String, Any?>): String {
        // The flag key is removed before iteration, so it never appears in the query itself.
        val builder = StringBuilder()
        // The flag value is cast to Boolean. Any other type throws here, and that exception
        // reaches the request method's caller or callback.
        val isBinaryParam = if (params.containsKey(StringFog.decrypt(""))) params.remove(StringFog.decrypt("")) as Boolean else false

        // plain text
        if (!isBinaryParam) {
            // Each List element becomes a repeated key. For example, {a=[1,2], b=3} makes three
            // appendParam calls and size ends at 3.
            var size = 0
            for ((key, value) in params) {
                if (value is List<*>) {
                    for (o in value) {
                        appendParam(builder, key, o)
                        size++
                    }
                } else {
                    appendParam(builder, key, value)
                    size++
                }
            }
            if (size > 0) {
                // Every appended pair starts with a separator, so this swaps the first character
                // of the first one for another constant.
                builder.replace(0, 1, StringFog.decrypt(""))
            }
        }

        // binary
        else {
            // Lists become JSONArray values and other values are put directly. A JSONException
            // drops only that key, after printing it.
            var jo = JSONObject()

            for ((key, value) in params) {
                try {
                    if (value is List<*>) {
                        val ja = JSONArray()
                        for (o in value) {
                            ja.put(o)
                        }
                        jo.put(key, ja)
                    } else {
                        jo.put(key, value)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // A non-empty object is serialised, passed through CoreHelper.set, URI-encoded and
            // appended after a constant prefix; an empty object gives an empty query string.
            if (jo.length() > 0) {
                var body = jo.toString()
                body = CoreHelper.set(body)
                builder.append(StringFog.decrypt(""))
                builder.append(Uri.encode(body))
            }

        }

        return builder.toString()
    }

    private fun appendParam(builder: StringBuilder?, key: String?, value: Any?) {
        // A null value adds nothing. The value is appended through its string form without URL
        // encoding, and a null key appends as "null".
        if(builder == null || value == null){
            return
        }
        builder.append(StringFog.decrypt(""))
        builder.append(key)
        builder.append(StringFog.decrypt(""))
        builder.append(value)
    }

    companion object {
        /**
         * One shared client, created on first access; Kotlin's default lazy is synchronised, so
         * concurrent first calls still create it only once. getInstanceLazy returns the same
         * object.
         */
        val instance by lazy { HttpClient2() }

        fun getInstanceLazy(): HttpClient2 = instance

        /**
         * Parsed once and shared by both JSON POST methods as the body's media type.
         */
        val MEDIA_TYPE_JSON = MediaType.parse(StringFog.decrypt(""))

    }
}
