/*
 * Configures an OkHttp builder for client-certificate TLS from the account's trust settings. The
 * key store is read from a file path, or from assets when no such file exists, and supplies the
 * client key. Server certificates are still checked against the platform's default trust anchors.
 */
package com.dorvitec.business.utils

import android.text.TextUtils
import com.dorvitec.business.wwkk
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object OkHttpBuilderHelper {

    /**
     * 按账号配置中的证书设置 SSL；未配置证书时使用系统默认设置
     */
    fun addSslSocketFactory(builder: OkHttpClient.Builder): Boolean {
        // Returns true without touching the builder when there is no trust config, the path is
        // empty, or disableForDebug is set in a debug build; false only when loading or building
        // the SSL context throws, leaving the builder unchanged.
        val trust = wwkk.account().trust ?: return true
        if (TextUtils.isEmpty(trust.filePath) || (trust.disableForDebug && wwkk.isDebug())) {
            return true
        }
        return try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            val password = (trust.password ?: "").toCharArray()
            // The same password unlocks the store and its keys, and a null password becomes an
            // empty one; use closes the stream after loading.
            openCertificate(trust.filePath).use { keyStore.load(it, password) }
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, password)
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initializing with a null KeyStore makes the factory use the system's default trust
            // anchors.
            trustManagerFactory.init(null as KeyStore?)
            val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(keyManagerFactory.keyManagers, arrayOf(trustManager), null)
            builder.sslSocketFactory(sslContext.socketFactory, trustManager)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun openCertificate(path: String): InputStream {
        val file = File(path)
        // An existing file at the path wins over an asset with the same relative name.
        return if (file.exists()) FileInputStream(file) else wwkk.app().assets.open(path)
    }
}
