package com.dorvitec.webcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.fun.pocket.games.StringFog;
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper;
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity;
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack;

import java.util.ArrayList;
import java.util.Map;

public class ExtendsWebComponent {
    private volatile static ExtendsWebComponent singleton = null;
    public static final String INTENT_ACTION_NEED_TOKEN = StringFog.decrypt("");

    public static ExtendsWebComponent getInst() {
        if (singleton == null) {
            synchronized (ExtendsWebComponent.class) {
                if (singleton == null) {
                    singleton = new ExtendsWebComponent();
                }
            }
        }
        return singleton;
    }

    private ExtendsWebComponent() {
    }

    private CustomTabsIntent mCustomTabsIntent;
    private Uri mUri;
    private IWebViewSetting mWebviewSetting;
    private ArrayList<OnTokenUpdatedListener> mTokenUpdateListeners = new ArrayList<OnTokenUpdatedListener>();


    /**
     * 使用Chrome Custom Tab打开网页
     */
    public String open(Context context, CustomTabsIntent customTabsIntent, Uri uri
            , CustomTabActivityHelper.CustomTabFallback fallback
            , IWebViewSetting webviewSetting) {
        mWebviewSetting = webviewSetting;
        mUri = buildUri(context, uri);
        if (customTabsIntent != null || fallback != null) {
            mCustomTabsIntent = customTabsIntent;
            return CustomTabActivityHelper.openCustomTab(context, customTabsIntent, mUri, fallback, webviewSetting);
        } else {
            return open(context, mUri.toString(), webviewSetting);
        }
    }

    private Bundle buildBundle(IWebViewSetting webviewSetting) {
        Bundle bundle = null;
        if (webviewSetting != null) {
            bundle = new Bundle();
            if (webviewSetting != null) {
                bundle.putString(StringFog.decrypt(""), webviewSetting.getWebTitle());
                bundle.putString(StringFog.decrypt(""), Uri.decode(ExtendsWebComponent.this.mUri.toString()));
                bundle.putBoolean(StringFog.decrypt(""), webviewSetting.requestToken());
            }
        }
        return bundle;
    }

    private Uri buildUri(Context context, Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        Uri decodeUori = decodeUri(uri);

        builder
                .scheme(decodeUori.getScheme())
                .path(decodeUori.getPath())
                .query(decodeUori.getQuery())
                .authority(decodeUori.getAuthority());

        if (decodeUori.getQueryParameter(StringFog.decrypt("")) == null) {
            builder.appendQueryParameter(StringFog.decrypt(""), context.getPackageName());
        }

        if (decodeUori.getQueryParameter(StringFog.decrypt("")) == null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                int code = info.versionCode;
                builder.appendQueryParameter(StringFog.decrypt(""), String.valueOf(code));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return decodeUri(builder.build());
    }

    private Uri decodeUri(Uri uri) {
        return Uri.parse(Uri.decode(uri.toString()));
    }

    /**
     * 使用默认Webview打开网页
     */
    public String open(Context context, String url, IWebViewSetting webviewSetting) {
        mWebviewSetting = webviewSetting;
        mUri = buildUri(context, Uri.parse(Uri.decode(url)));
        Intent mIntent = new Intent();
        if (!(context instanceof Activity)) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = buildBundle(webviewSetting);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }

        mIntent.setClass(context, DefaultWebviewActivity.class);
        mIntent.putExtra(StringFog.decrypt(""), url);
        context.startActivity(mIntent);
        return StringFog.decrypt("");
    }

    public IWebViewSetting getWebviewSetting() {
        return mWebviewSetting;
    }

    public void setDebuggable(boolean debuggable) {
        DefaultConfig.sDebuggable = debuggable;
    }

    public void registOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        if (!mTokenUpdateListeners.contains(listener)) {
            mTokenUpdateListeners.add(listener);
        }
    }

    public void unRegistOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        if (mTokenUpdateListeners.contains(listener)) {
            mTokenUpdateListeners.remove(listener);
        }
    }

    public void onTokenUpdated(String token) {
        if (mTokenUpdateListeners != null && mTokenUpdateListeners.size() > 0) {
            for (OnTokenUpdatedListener listener : mTokenUpdateListeners) {
                listener.onTokenUpdated(token);
            }
        }
    }

    public CustomTabsIntent getCustomTabsIntent() {
        return mCustomTabsIntent;
    }

    public Uri getUri() {
        return mUri;
    }

    public interface IWebViewSetting {
        String getToken();

        String getWebTitle();

        String getUrl();

        boolean requestToken();

        ExtendsWebComponentCallBack getCallback();

        Map<String, Object> getJsInterfacesMap();
    }

    public interface OnTokenUpdatedListener {
        void onTokenUpdated(String token);
    }

}
