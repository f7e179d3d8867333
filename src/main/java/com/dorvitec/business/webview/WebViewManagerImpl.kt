/*
 * Process-wide WebViewManager that opens urls either in a Custom Tab or in the default WebView
 * screen of ExtendsWebComponent, and attaches JavaScript bridges to WebViews. registerInstance
 * lazily creates the single instance and hands it to wwkk.Ext. Construction builds the Custom Tab
 * builder, which needs wwkk.app() to be non-null. A fallback and a setting stored through the
 * setters apply to every later open call.
 */
package com.dorvitec.business.webview

import android.net.Uri
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.R
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper

class WebViewManagerImpl private constructor() : WebViewManager {

    private var mCustomTabFallback: CustomTabActivityHelper.CustomTabFallback? = null
    override lateinit var tabBuilder: CustomTabsIntent.Builder
    private var mIWebViewSetting: ExtendsWebComponent.IWebViewSetting? = null

    init {
        // The builder is prepared in the constructor, so tabBuilder is set before any open call; a
        // null application here throws from the !! in init.
        init()
    }

    override fun init() {
        tabBuilder = CustomTabsIntent.Builder()
        tabBuilder.setShowTitle(true)
        tabBuilder.enableUrlBarHiding()
        tabBuilder.setToolbarColor(ContextCompat.getColor(wwkk.app()!!, R.color.colorPrimary))
    }

    override fun destroy() {
    }

    override fun doTest() {}

    override fun open(url: String) {
        // A configured setting is reused for every url; otherwise a new WebViewSettingImpl is made
        // for each call.
        val setting = mIWebViewSetting ?: WebViewSettingImpl(url)
        try {
            ExtendsWebComponent.getInst().open(wwkk.app()!!,
                tabBuilder.build(), Uri.parse(url), mCustomTabFallback, setting)
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
    }

    override fun openUseDefaultWebView(url: String) {
        val setting = mIWebViewSetting ?: WebViewSettingImpl(url)
        try {
            ExtendsWebComponent.getInst().open(wwkk.app()!!, url, setting)
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
    }

    override fun setCustomTabFallback(customTabFallback: CustomTabActivityHelper.CustomTabFallback) {
        mCustomTabFallback = customTabFallback
    }

    override fun setIWebViewSetting(IWebViewSetting: ExtendsWebComponent.IWebViewSetting) {
        mIWebViewSetting = IWebViewSetting
    }

    override fun addWKBaseJsInterface(webView: WebView) {
        webView.addJavascriptInterface(WKBaseJsInterface(wwkk.app()!!), StringFog.decrypt(""))
    }

    /**
     * Returned so the caller can pass an activity to setActivity.
     */
    override fun addWKBaseMaterial(webView: WebView): WKBaseJsMaterial {
        val material = WKBaseJsMaterial(webView)
        webView.addJavascriptInterface(material, StringFog.decrypt(""))
        return material
    }

    companion object {
        @Volatile
        private var sInstance: WebViewManagerImpl? = null

        /**
         * Double-checked locking on the volatile field yields one instance, and repeated calls
         * register that same instance again.
         */
        fun registerInstance() {
            wwkk.Ext.setWebViewManager(
                sInstance
                    ?: synchronized(this) {
                        sInstance
                            ?: WebViewManagerImpl().also { sInstance = it }
                    }
            )
        }
    }
}
