/*
 * WebView helpers: a cookie-support probe cached for the process, an installer check, a
 * depth-first WebView search and a teardown routine. Only the cookie probe keeps state, in
 * cookieSupported.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView

import com.`fun`.pocket.games.StringFog

object WebViewUtils {

    //region Cookie
    private var cookieSupported: Boolean? = null

    /**
     * The probe runs once. cookieSupported starts null and after the first call holds true or
     * false, so a failed probe is never retried.
     */
    fun isCookieAvailable(context: Context): Boolean {
        if (cookieSupported == null) {
            try {
                CookieSyncManager.createInstance(context)
                CookieManager.getInstance()
                cookieSupported = true
            } catch (t: Throwable) {
                cookieSupported = false
            }
        }
        return (cookieSupported ?: false)
    }
    //endregion

    /**
     * Whether the installer package of this application matches the expected one. */
    fun isInstalledFromStore(context: Context?): Boolean {
        if (context == null) return false
        val installer = context.packageManager.getInstallerPackageName(context.packageName)
        // A null installer, as with a sideloaded app, compares unequal and yields false.
        return StringFog.decrypt("").equals(installer, ignoreCase = true)
    }

    fun findWebView(container: ViewGroup): WebView? {
        val childCount = container.childCount
        var resultWebView: WebView? = null
        // Children are visited in index order, and nested groups are searched before later
        // siblings. For [LinearLayout[WebView A], WebView B] the result is A.
        for (i in 0 until childCount) {
            val v = container.getChildAt(i)
            if (v is WebView) {
                resultWebView = v
                break
            } else if (v is ViewGroup) {
                resultWebView = findWebView(v)
                if (resultWebView != null) {
                    break
                }
            }
        }
        return resultWebView
    }


    fun destroyWebView(webView: WebView) {
        webView.removeAllViews()
        try {
            webView.clearHistory()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        webView.loadUrl(StringFog.decrypt(""))
        webView.destroy()
    }

}
