/*
 * Runs HttpClient against a JDK HttpServer on the loopback interface and checks what reaches its
 * callbacks. startServer opens /ok, which records the request body and answers a fixed JSON
 * object, and /fail, which answers 500 with no body. Each request gets a Result that await polls
 * while pumping the Robolectric main looper, so callbacks posted there can run. The last two tests
 * go through the app-wide wwkk.http() and OkHttpBuilderHelper instead of calling the client
 * directly.
 */
package com.dorvitec.business.net

import android.os.Looper
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.OkHttpBuilderHelper
import com.dorvitec.business.wwkk
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class HttpClientTest {

    private lateinit var server: HttpServer
    /**
     * Written on the server's thread and read only after await has seen the response.
     */
    private var lastBody: String? = null
    private var base = ""

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ok") { ex ->
            lastBody = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val out = "{\"a\":1}".toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.createContext("/fail") { ex ->
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private class Result : HttpClientCallback<String>() {
        var code: Int? = null
        var body: String? = null
        var error: Exception? = null
        /**
         * A request counts as finished once either callback has fired.
         */
        val done get() = code != null || error != null
        override fun onError(ex: Exception) {
            error = ex
        }

        override fun onResponse(code: Int, response: String?) {
            this.code = code
            body = response
        }
    }

    /**
     * Sleeps so the network thread can progress, then idles the main looper to run posted
     * callbacks. After five seconds it returns anyway, so a stuck request fails an assertion
     * instead of hanging.
     */
    private fun await(result: Result): Result {
        val deadline = System.currentTimeMillis() + 5000
        while (!result.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun postAndGetDeliverTheServerAnswerOnTheMainThread() {
        val post = await(Result().also { HttpClient.post("$base/ok", mapOf("k" to "v"), null, it) })
        assertEquals(200, post.code)
        assertEquals("{\"a\":1}", post.body)
        // The map given to post is expected to arrive as a JSON object body.
        assertEquals("{\"k\":\"v\"}", lastBody)

        val get = await(Result().also { HttpClient.get("$base/ok", emptyMap(), null, it) })
        assertEquals(200, get.code)
        assertEquals("{\"a\":1}", get.body)
    }

    @Test
    fun failuresReachTheCallback() {
        val status = await(Result().also { HttpClient.get("$base/fail", emptyMap(), null, it) })
        assertEquals(500, status.code)
        assertNull(status.body)

        val port = server.address.port
        // Stopping the server before the call makes the connection fail, and the failure must come
        // back through onError.
        server.stop(0)
        val refused = await(Result().also { HttpClient.get("http://127.0.0.1:$port/ok", emptyMap(), null, it) })
        assertNotNull(refused.error)

        // A string that is not a URL is expected to reach onError as IllegalArgumentException
        // rather than be thrown to the caller.
        val bad = await(Result().also { HttpClient.post("not a url", emptyMap<String, Any>(), null, it) })
        assertTrue(bad.error is IllegalArgumentException)
    }

    @Test
    fun httpManagerHandsItsRequestToTheClient() {
        // Only completion is checked, since the relative path is resolved against whatever host
        // the app's configuration gives.
        val result = await(Result().also { wwkk.http().post("/ok", mapOf("k" to "v"), it) })
        assertTrue(result.done)
    }

    @Test
    fun aConfiguredClientCertificateIsInstalled() {
        // An empty keystore saved under a password gives the file the account's trust config
        // points at; addSslSocketFactory is expected to load it and report true.
        val file = File.createTempFile("client", ".keystore")
        file.outputStream().use {
            KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }.store(it, "secret".toCharArray())
        }
        wwkk.account().trust = AccountConfig.TrustBean().apply {
            filePath = file.path
            password = "secret"
        }
        assertTrue(OkHttpBuilderHelper.addSslSocketFactory(OkHttpClient.Builder()))
    }
}
