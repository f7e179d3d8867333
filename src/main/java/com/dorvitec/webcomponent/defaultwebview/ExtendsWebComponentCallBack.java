/*
 * Hooks a host implements to follow the default WebView page, from opening and each finished load
 * through pause, resume and destruction.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.webkit.WebView;

/**
 * 默认 WebView 页面的生命周期回调
 */
public interface ExtendsWebComponentCallBack {
    void onLoaded();

    void onOpened(DefaultWebviewActivity defaultWebviewActivity, WebView web);

    void onWebPageFinished(String url, long duration);

    void onWebviewPaused();

    void onWebviewDestroyed();

    void onWebviewResume();
}
