/*
 * Opens a URI by trying three targets in turn and returns a DefaultConfig constant naming the one
 * used. The first is a Custom Tab in the package chosen by CustomTabsClient. If that fails, the
 * caller's fallback is used, and without one the page opens in ExtendsWebComponent's own WebView.
 */
package com.dorvitec.webcomponent.customtabhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;

/**
 * 打开 Chrome Custom Tab；没有支持 Custom Tab 的浏览器时交给 fallback，没有 fallback 时用默认 WebView 打开
 */
public class CustomTabActivityHelper {

    public static String openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri,
                                       CustomTabFallback fallback,
                                       ExtendsWebComponent.IWebViewSetting webviewSetting) {
        // A null result means no Custom Tabs package was found, which sends control to the
        // fallback branch.
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (customTabsIntent != null && packageName != null) {
            // Pinning the package keeps the launch on the browser that was just found. NEW_TASK
            // lets launchUrl start from a context that is not an Activity.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, uri);
            return DefaultConfig.OPEN_TARGET_CUSTOM_TABS;
        }
        if (fallback != null) {
            fallback.openUri(context, uri);
            return DefaultConfig.OPEN_TARGET_FALLBACK;
        }
        // Reached when there is no intent or package and no fallback; uri must not be null, as
        // toString is called on it.
        ExtendsWebComponent.getInst().open(context, uri.toString(), webviewSetting);
        return DefaultConfig.OPEN_TARGET_TWEBVIEW;
    }

    /**
     * 无法使用 Custom Tab 时打开网页的方式
     */
    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }
}
