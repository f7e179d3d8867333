/*
 * Resolves the server endpoint from three sources in priority order: a custom server string stored
 * in SharePreUtils under WKBASE_DEBUG_CUSTOM_SERVER, then the account's davinci domain, then
 * ServerLocator's address. getDomainUri rebuilds that Uri on every call. domain, getServerPort and
 * useHttps all derive their host, port and scheme from it, so each call rereads preferences and
 * account state. getSspstatUrl applies a similar fallback to find the sspstat host.
 */
package com.dorvitec.business.utils

import android.net.Uri
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.config.ServerLocatorAssist
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.wwkk

object DavinciHelper {

    private var DEFAULT_FIELD = StringFog.decrypt("")
    private var PROTOCOL_TYPE_HTTP = StringFog.decrypt("")
    private var PROTOCOL_TYPE_HTTPS = StringFog.decrypt("")
    private var SCHEME_HTTP = StringFog.decrypt("")
    private var SCHEME_HTTPS = StringFog.decrypt("")
    private var HTTPS_PORT = 443
    private var HTTP_PORT = 80

    //调试用自定义服务器域名的配置键
    var WKBASE_DEBUG_CUSTOM_SERVER = StringFog.decrypt("")
        private set

    @get:JvmName("domainValue")
    val domain: String?
        get() = try {
            // If resolving throws, the exception goes to Crashlytics and the whole ServerLocator
            // address is returned instead of a parsed host.
            getDomainUri().host
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            ServerLocator.getServerAddress()
        }

    fun getDomain(): String? = domain

    private fun getDomainUri(): Uri {
        val domainFromSPFile =
            SharePreUtils.getInstance().getString(WKBASE_DEBUG_CUSTOM_SERVER, "")
        if(!domainFromSPFile.isNullOrEmpty()&&domainFromSPFile.isNotEmpty()){
            return Uri.parse(checkAndFixUrlScheme(domainFromSPFile))
        }
        val defaultDomain: String = getServerAddressSafely()

        val davinci = wwkk.account().davinci
        val domain: String?
        val davinciUri: Uri
        if (davinci != null && !TextUtils.isEmpty(davinci.domain)) {
            // A davinci domain equal to DEFAULT_FIELD means the ServerLocator address is used.
            domain = if (DEFAULT_FIELD == davinci.domain) {
                defaultDomain
            } else {
                davinci.domain
            }
            davinciUri = Uri.parse(checkAndFixUrlScheme(domain!!))
        } else {
            davinciUri = Uri.parse(checkAndFixUrlScheme(defaultDomain))
        }
        return davinciUri
    }

    val scheme: String
        get() {
            val useHttps = useHttps()
            return if (useHttps) {
                PROTOCOL_TYPE_HTTPS
            } else {
                PROTOCOL_TYPE_HTTP
            }
        }

    fun getSspstatUrl(): String {
            var defaultSspstatUrl: String
            defaultSspstatUrl = getServerAddressSafely()
            val davinci = wwkk.account().davinci
            if (davinci != null && !TextUtils.isEmpty(davinci.sspstatUrl)
                && DEFAULT_FIELD != davinci.sspstatUrl
            ) {
                val sspstatUrl = davinci.sspstatUrl
                val sspsiteUri = Uri.parse(checkAndFixUrlScheme(sspstatUrl!!))
                val sspsiteHost = sspsiteUri.host
                // Only a non-empty parsed host replaces the fallback, so an sspstatUrl whose Uri
                // has no host leaves the ServerLocator address.
                if (!TextUtils.isEmpty(sspsiteHost)) {
                    defaultSspstatUrl = sspsiteHost!!
                }
            }
            return defaultSspstatUrl
        }

    private fun getServerAddressSafely(): String {
        try {
            // An IllegalArgumentException here is treated as an uninitialised locator. It is
            // initialised with ServerLocatorAssist defaults and retried once, and a second failure
            // propagates.
            return ServerLocator.getServerAddress()
        }
        //使用默认参数进行初始化处理
        catch (e: IllegalArgumentException) {
            ServerLocator.initialize(ServerLocatorAssist())
            return ServerLocator.getServerAddress()
        }
    }

    fun getServerPort(isHttps: Boolean): Int {

        val davinciUri = getDomainUri()
        var port = davinciUri.port

        // Uri reports -1 when no port is written. Example: a Uri without a port gives 443 when
        // isHttps is true, while host:8080 returns 8080 whatever isHttps is.
        if (port == -1) {
            if (isHttps) {
                port = HTTPS_PORT
            } else {
                port = HTTP_PORT
            }
        }
        return port
    }

    fun useHttps(): Boolean {
        val davinciUri = getDomainUri()
        val davinciScheme = davinciUri.scheme
        // A missing or empty scheme counts as HTTPS, as does any scheme starting with
        // SCHEME_HTTPS.
        return davinciScheme == null
                || davinciScheme.isEmpty()
                || davinciScheme.startsWith(SCHEME_HTTPS)
    }

    private fun checkAndFixUrlScheme(url: String): String {
        // Any URL without either protocol prefix gets PROTOCOL_TYPE_HTTPS prepended, so a bare
        // host is parsed with the HTTPS prefix.
        if (!url.startsWith(PROTOCOL_TYPE_HTTP) && !url.startsWith(PROTOCOL_TYPE_HTTPS)) {
            return PROTOCOL_TYPE_HTTPS + url
        }
        return url
    }
}
