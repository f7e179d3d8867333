/*
 * Hosts a configurable WebView screen: onCreate builds an ExtendsWebView from the shared
 * ExtendsWebComponent settings, reads the launch intent for URL, title, progress and token
 * options, then mounts the view in the layout and loads the URL. When a token is requested, it is
 * either applied at once (cookie plus a URL suffix) or requested by broadcast, and onTokenUpdated
 * applies the later answer and reloads. A thin progress bar and the page title follow
 * WebChromeClient events. Lifecycle steps, the first 100% load and destruction are forwarded to
 * the callback taken from the settings, and the activity is registered as a token listener from
 * onCreate until onDestroy.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fun.pocket.games.StringFog;
import com.dorvitec.webcomponent.BaseActivity;
import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;
import com.dorvitec.webcomponent.R;

public class DefaultWebviewActivity extends BaseActivity implements ExtendsWebComponent.OnTokenUpdatedListener {
    private static final String TAG = StringFog.decrypt("");
    /**
     * Keys for intent extras and broadcast actions, each resolved once through StringFog.decrypt
     * when the class loads; the URL key is read both in parseIntent and again in setupToken.
     */
    public static final String EXTRA_STRING_TOAST_ID =StringFog.decrypt("");
    public static final String EXTRA_STRING_URL =StringFog.decrypt("");
    public static final String EXTRA_STRING_PKGNAME =StringFog.decrypt("");
    public static final String EXTRA_INT_ACTION_TYPE =StringFog.decrypt("");
    public static final String EXTRA_BOOL_REQUEST_TOKEN =StringFog.decrypt("");
    public static final String EXTRA_BOOL_SHOW_PROGRESS =StringFog.decrypt("");
    public static final String EXTRA_STRING_ACTION_CONFIRM_TEXT =StringFog.decrypt("");
    public static final String EXTRA_STRING_TITLE =StringFog.decrypt("");
    public static final String EXTRA_STRING_APP_NAME =StringFog.decrypt("");
    public static final String EXTRA_BOOL_NEED_INSTALL =StringFog.decrypt("");
    public static final String EXTRA_BOOL_AUTO_INSTALL =StringFog.decrypt("");
    public static final String EXTRA_BOOL_DOWNLOAD_CONFIRM =StringFog.decrypt("");
    public static final String EXTRA_BOOL_NON_WIFI_REMINDER =StringFog.decrypt("");
    public static final String ACTION_DELETE_NOTIFICATION =StringFog.decrypt("");
    public static final String ACTION_CLICK_NOTIFICATION =StringFog.decrypt("");

    /**
     * Cleared by dismissMaskUntilModulesLoaded, so onPageFinished leaves the progress mask up and
     * onModulesLoaded hides it instead.
     */
    private boolean mDismissProgressWhenFinished = true;
    private boolean mShowProgress = true;
    private      Context        mContext;
    ExtendsWebView mWebView;
    private String mUrl;
    private String mTitle;
    private boolean mRequestToken;
    /**
     * Built lazily by getCookie from the first non-empty token and reused afterwards.
     */
    private String mCookie;
    private boolean mTokenExist;
    private ExtendsWebComponent.IWebViewSetting mWebSetting;
    //进度条控件
    private View mProcessBar;
    private RelativeLayout mLayout;
    /**
     * Full display width in pixels, the width the progress bar reaches at 100%.
     */
    private int mScreenWidth;
    //其他
    private ExtendsWebComponentCallBack mExtendsWebComponentCallBack;
    /**
     * Guards callOnLoaded so the callback hears onLoaded once per activity, even if later reloads
     * reach 100% again.
     */
    private boolean mLoadedMsgSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        // Must be read before updateTpWebComponentCallback, which takes the callback from this
        // setting.
        mWebSetting = ExtendsWebComponent.getInst().getWebviewSetting();
        updateTpWebComponentCallback();
        // Registered here and removed in onDestroy so the shared component stops calling this
        // activity once it is gone.
        ExtendsWebComponent.getInst().registOnTokenUpdateListeners(this);
        mWebView = new ExtendsWebView(this, ExtendsWebComponent.getInst().getWebviewSetting());
        // Exposes this activity's @JavascriptInterface methods, such as destoryWebView, to page
        // scripts.
        mWebView.addJavascriptInterface(this, StringFog.decrypt(""));  // 添加js监听 这样html就能调用客户端
        //增加监听当WebView页面load完成webCore load完成后销毁mask界面状态
        mWebView.setWebPageStatusListener(new ExtendsWebView.WebPageStatusListener() {
            @Override
            public void onModulesLoaded() {
                mWebView.hideProgress();
            }

            @Override
            public void dismissMaskUntilModulesLoaded() {
                mDismissProgressWhenFinished = false;
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ExtendsWebView.setWebContentsDebuggingEnabled(DefaultConfig.sDebuggable);
        }

        // Runs after mWebView exists because it installs the WebViewClient on it.
        parseIntent();

        // Gives the callback the activity and WebView before the view is attached or any URL is
        // loaded.
        callOnCreate(this, mWebView);

        //设置需要展示的View
        setContentView(R.layout.default_webview_layout);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mWebView, layoutParams);
        // With no token yet, a broadcast asks for one and the URL loads without it; onTokenUpdated
        // later adds the token and reloads. With a token, setupToken rewrites mUrl before the
        // loadUrl below.
        if (mRequestToken) {
            String token = null;
            if (mWebSetting != null) {
                token = mWebSetting.getToken();
            }
            if (TextUtils.isEmpty(token)) {
                sendNeedTokenBroadcast();
            } else {
                setupToken(token);
            }
        }
        //进度条相关
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(mTitle)) {
                    setToolbarTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Width is progress scaled to the screen, multiplied before dividing to keep
                // integer precision: 1080 px at 45% gives 1080 * 45 / 100 = 486 px. At 100 the bar
                // is taken out of the layout.
                if (mShowProgress) {
                    ViewGroup.LayoutParams params = mProcessBar.getLayoutParams();
                    params.width = (int) (mScreenWidth * newProgress / 100);
                    mProcessBar.setLayoutParams(params);
                    if (newProgress == 100) {
                        mLayout.removeView(mProcessBar);
                    }
                }
                if (newProgress == 100 && !mLoadedMsgSent) {
                    callOnLoaded();
                    mLoadedMsgSent = true;
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // Created before loadUrl so mProcessBar exists when the first onProgressChanged arrives.
        initProgressBar();
        mWebView.loadUrl(mUrl);
    }

    private void sendNeedTokenBroadcast() {
        Intent intent = new Intent();
        intent.setAction(StringFog.decrypt(""));
        // Restricting the package keeps the broadcast inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void callOnCreate(DefaultWebviewActivity activity, WebView webview) {
        if (mExtendsWebComponentCallBack != null) {
            mExtendsWebComponentCallBack.onOpened(activity, webview);
        }
    }

    private void callOnLoaded() {
        if (mExtendsWebComponentCallBack != null) {
            mExtendsWebComponentCallBack.onLoaded();
        }
    }

    private void callOnPaused() {
        if (mExtendsWebComponentCallBack != null) {
            mExtendsWebComponentCallBack.onWebviewPaused();
        }
    }

    private void callOnResume() {
        if (mExtendsWebComponentCallBack != null) {
            mExtendsWebComponentCallBack.onWebviewResume();
        }
    }

    private void callOnDestroyed() {
        if (mExtendsWebComponentCallBack != null) {
            mExtendsWebComponentCallBack.onWebviewDestroyed();
        }
    }

    private void initView() {
        // An empty action bar title leaves the visible title to the webview_title view set by
        // setToolbarTitle.
        setActionBarTitle("");
        setOnClickNavigateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnBackPressed();
            }
        });
        // toolbar comes from BaseActivity; its reload button reloads the current page when the
        // WebView is still alive.
        ImageButton iButton = (ImageButton) toolbar.findViewById(R.id.reload_web_btn);
        iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * An intent title set here takes priority, because onReceivedTitle only writes the page title
     * while mTitle is empty.
     */
    public void setToolbarTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.webview_title);
        titleTv.setText(title);
    }

    private void initProgressBar() {
        mProcessBar = new View(this);
        mProcessBar.setBackgroundColor(getResources().getColor(R.color.default_webview_process_bar_color));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the top-left corner; it starts at zero width and grows in
        // onProgressChanged.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.height = getResources().getDimensionPixelOffset(R.dimen.default_webview_process_bar_height);
        params.width = 0;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mLayout.addView(mProcessBar, params);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        String urlString = intent.getStringExtra(EXTRA_STRING_URL);
        // The extra is URL-decoded before use. finish() only asks for the activity to close; this
        // method and onCreate keep running afterwards.
        mUrl = Uri.decode(urlString);
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }

        String title = intent.getStringExtra(EXTRA_STRING_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
            setToolbarTitle(title);
        }

        // Progress defaults to shown and token requests default to off when the extras are absent.
        mShowProgress = intent.getBooleanExtra(EXTRA_BOOL_SHOW_PROGRESS, true);

        mRequestToken = intent.getBooleanExtra(EXTRA_BOOL_REQUEST_TOKEN, false);
        if (mRequestToken && mWebSetting != null) {
            mTokenExist = !TextUtils.isEmpty(mWebSetting.getToken());
        } else {
            mTokenExist = true;
        }
        final ExtendsWebViewClientDelegate webViewClientDelegate = new ExtendsWebViewClientDelegate();
        mWebView.setWebViewClient(mWebView.new IWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mDismissProgressWhenFinished && mWebView != null) {
                    mWebView.hideProgress();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URL routing is delegated entirely to ExtendsWebViewClientDelegate, which decides
                // whether the WebView loads the URL itself.
                return webViewClientDelegate.shouldOverrideUrlLoading(view, url, mContext);
            }
        });
    }

    /**
     * Rebuilds mUrl from the original intent extra each time, so repeated token updates replace
     * rather than stack the appended token. The cookie is synced for the bare URL first, then one
     * of two separators is chosen by whether the URL already contains a given substring.
     */
    private void setupToken(String token) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        mUrl = Uri.decode(getIntent().getStringExtra(EXTRA_STRING_URL));
        syncCookies(this, mUrl, getCookie());
        if (mUrl.contains(StringFog.decrypt(""))) {
            mUrl += (StringFog.decrypt("") + token);
        } else {
            mUrl += (StringFog.decrypt("") + token);
        }
    }

    /**
     * Returns null when no setting or no token is available; once built, the cached cookie is
     * returned without re-reading the token.
     */
    private String getCookie() {
        if (TextUtils.isEmpty(mCookie)) {
            if (mWebSetting != null) {
                String token = mWebSetting.getToken();
                if (!TextUtils.isEmpty(token)) {
                    mCookie = StringFog.decrypt("") + token + StringFog.decrypt("");
                }
            }
        }
        return mCookie;
    }

    private void syncCookies(Context context, String url, String cookie) {
        // createInstance must precede getInstance; sync() then pushes the stored cookie to
        // persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (DefaultConfig.sDebuggable) {
            Log.d(StringFog.decrypt(""), StringFog.decrypt(""));
        }
        cookieManager.setCookie(url, cookie);
        if (DefaultConfig.sDebuggable) {
            Log.d(StringFog.decrypt(""), StringFog.decrypt(""));
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
            mWebView.pauseTimers();
        }
        callOnPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.handleOnResume();
            mWebView.resumeTimers();
        }

        callOnResume();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * The WebView gets the first chance to consume the back press; otherwise it goes back in
     * history only when the current URL differs from the original one, else the activity closes.
     * With no WebView nothing happens.
     */
    final void doOnBackPressed() {
        if (mWebView != null) {
            if (mWebView.handleBackpress()) {
                return;
            }

            if (mWebView.canGoBack() && !TextUtils.equals(mWebView.getUrl(), mWebView.getOriginalUrl())) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Detaching from the parent before destroy() also clears the layout's other children,
            // including the progress bar.
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        ExtendsWebComponent.getInst().unRegistOnTokenUpdateListeners(this);
        callOnDestroyed();
        System.gc();
    }

    /**
     * Keeps the previous callback if the setting is null.
     */
    public void updateTpWebComponentCallback() {
        if (mWebSetting != null) {
            this.mExtendsWebComponentCallBack = mWebSetting.getCallback();
        }
    }

    /**
     * Returns null after onDestroy has run.
     */
    public WebView getWebview() {
        return mWebView;
    }

    /**
     * 给js提供关闭此webview的方法
     */
    @JavascriptInterface
    public void destoryWebView() {
        finish();
    }

    /**
     * Called by the shared component; if mUrl is empty, setupToken does nothing and the unchanged
     * URL is loaded again.
     */
    @Override
    public void onTokenUpdated(String token) {
        setupToken(token);
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

}
