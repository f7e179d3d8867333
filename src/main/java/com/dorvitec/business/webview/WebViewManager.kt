/*
 * Contract for opening URLs in a Custom Tab with a configurable builder and fallback, or in a
 * built-in WebView, plus WebView settings and adding JS interfaces. wwkk.init registers the
 * implementation, and wwkk.webview() registers it on demand when init has not run.
 */
package com.dorvitec.business.webview

import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper

interface WebViewManager {
    /**
     * Custom Tab 样式
     */
    var tabBuilder: CustomTabsIntent.Builder

    fun init()
    fun destroy()
    fun doTest()

    /**
     * Custom Tab 打开，不支持时回退
     */
    fun open(url: String)

    /**
     * 内置 WebView 打开
     */
    fun openUseDefaultWebView(url: String)
    fun setCustomTabFallback(customTabFallback: CustomTabActivityHelper.CustomTabFallback)
    fun setIWebViewSetting(IWebViewSetting: ExtendsWebComponent.IWebViewSetting)

    /**
     * JS 接口
     */
    fun addWKBaseJsInterface(webView: WebView)
    fun addWKBaseMaterial(webView: WebView): WKBaseJsMaterial
}
