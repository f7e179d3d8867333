/*
 * Minimal IWebViewSetting for a single url: it adds no JavaScript interfaces, supplies a callback
 * that ignores every event, and takes the token and the token check from wwkk and TokenProvider.
 */
package com.dorvitec.business.webview

import android.webkit.WebView

import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack

class WebViewSettingImpl(private val url: String) : ExtendsWebComponent.IWebViewSetting {

    var title: String? = null

    override fun getJsInterfacesMap(): Map<String, Any?> {
        // A new empty map on each call, so the web component registers no extra interfaces from
        // here.
        val map = HashMap<String, Any?>()
        return map
    }

    override fun getUrl(): String? {
        return url
    }

    override fun getCallback(): ExtendsWebComponentCallBack? {
        return object : ExtendsWebComponentCallBack {
            override fun onLoaded() {

            }

            override fun onOpened(defaultWebviewActivity: DefaultWebviewActivity, web: WebView) {

            }

            override fun onWebPageFinished(url: String, duration: Long) {

            }

            override fun onWebviewPaused() {

            }

            override fun onWebviewDestroyed() {

            }

            override fun onWebviewResume() {

            }

        }
    }

    override fun getToken(): String? {
        return wwkk.getToken()
    }

    override fun getWebTitle(): String? {
        // Falls back to the url while no title has been assigned.
        return if (title == null) url else title
    }

    override fun requestToken(): Boolean {
        // Throws through the !! if wwkk.app() is null.
        return TokenProvider.checkToken(wwkk.app()!!)
    }
}
