/*
 * A WebView subclass that turns on JavaScript, registers script bridge objects and shows a spinner
 * dialog while pages load. Every load ends in superLoadUrl, either straight from loadUrl or
 * through loadUrlWithProgress, whose worker thread posts the URL to mHandler. mHandler runs the
 * dialog show, the dialog hide and the posted load in order on the thread that built the view.
 * IWebChromeClient hides the dialog at full progress, and IWebViewClient times each page and
 * passes link navigation to another activity. destroy nulls mHandler, which turns later progress
 * calls and worker-thread posts into no-ops.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fun.pocket.games.StringFog;
import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;

import java.lang.reflect.Method;
import java.util.Map;

public class ExtendsWebView extends WebView {
    private final String TAG = StringFog.decrypt("");
    private Context mContext;
    private static final int MSG_SHOW_PROGRESS = 0; // show progress dialog
    private static final int MSG_HIDE_PROGRESS = 1; // hide progress dialog
    private static final int MSG_SUPER_LOAD_URL = 2; // super loadUrl
    /**
     * Registered as a script interface in doInit; its methods forward page events to whichever
     * WebPageStatusListener is set at call time.
     */
    private JsCallBackHandler mCallBackHandler = new JsCallBackHandler();
    public boolean mIsLoadFinished = false;
    public boolean mPageLoading=false;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so all three
     * cases run on that thread in the order they were queued. Dialog show and hide errors are
     * swallowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    if (mProgress != null) {
                        try {
                            mProgress.show();
                        } catch (Exception e) {
                        }
                    }
                    break;

                case MSG_HIDE_PROGRESS:
                    if (mProgress != null) {
                        try {
                            mProgress.hide();
                        } catch (Exception e) {

                        }
                    }
                    break;

                case MSG_SUPER_LOAD_URL:
                    // obj holds the URL that loadUrlWithProgress's worker thread put in the
                    // message.
                    String url = (String) msg.obj;
                    superLoadUrl(url);
                    break;

                default:
                    break;
            }
        }

    };
    private long mStartLoadTime;
    private ProgressDialog mProgress;
    private DialogInterface.OnCancelListener mOnProgressCancelListener;
    private String mOriginalUrl;
    private IWebChromeClient mWebChromeClient;
    private boolean mIsDestroyed = false;
    private ExtendsWebComponentCallBack mExtendsWebComponentCallBack;
    private ExtendsWebComponent.IWebViewSetting mWebviewSetting;

    public ExtendsWebView(Context context,
                          ExtendsWebComponent.IWebViewSetting setting) {
        super(context);
        mContext = context;
        mWebviewSetting = setting;
        init();
    }

    public ExtendsWebView(Context context, AttributeSet attrs,
                          ExtendsWebComponent.IWebViewSetting setting) {
        super(context, attrs);
        mContext = context;
        mWebviewSetting = setting;
        init();
    }

    /**
     * Any exception from doInit is swallowed, so a failure partway can leave later steps undone,
     * for example mProgress still null. The handler and destroy check for that.
     */
    private void init() {
        try {
            doInit();
        } catch (Exception e) {
        }
    }

    private void doInit() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        // With no cache, every load fetches from the network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        initSettingsWithHigherAPILevel(getSettings());
        setWebViewClient(new IWebViewClient());
        setIWebChromeClient(new IWebChromeClient());
        // add js interfaces

        addJavascriptInterface(mCallBackHandler,
                StringFog.decrypt(""));
        // This runs after the built-in bridge is registered, so the map's objects are added later.
        // It also sets the callback that collectData reads when each page finishes.
        updateWebviewSetting();
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCanceledOnTouchOutside(false);
        // The delegate is read when the dialog is cancelled, so setOnProgressCancelListener works
        // whenever it is called.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnProgressCancelListener != null) {
                    mOnProgressCancelListener.onCancel(dialog);
                }

            }
        });
    }

    /**
     * With a null setting, mJsInterfaces and the page-finished callback stay null, so both are
     * skipped later.
     */
    private void updateWebviewSetting() {
        if (mWebviewSetting != null) {
            mJsInterfaces = mWebviewSetting.getJsInterfacesMap();
            mExtendsWebComponentCallBack = mWebviewSetting.getCallback();
            updateJsInterfaces();

        }
    }

    /**
     * Maps each script-visible name to the Java object exposed under it.
     */
    Map<String, Object> mJsInterfaces;

    private void updateJsInterfaces() {
        if (mJsInterfaces == null) {
            return;
        }
        // Each key becomes a name the page script can use. The overridden addJavascriptInterface
        // swallows errors, so one failing entry does not stop the rest.
        for (String key : mJsInterfaces.keySet()) {
            addJavascriptInterface(mJsInterfaces.get(key), key);
        }
    }

    @SuppressWarnings("deprecation")
    private void initSettingsWithHigherAPILevel(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDomStorageEnabled(true);
        }

        // Everything below runs only in debuggable builds.
        if (!DefaultConfig.sDebuggable) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A static method taking one boolean is looked up by a decrypted name and called
                // with true. invoke(null, …) only succeeds for a static method, and any failure is
                // ignored.
                Method method = WebView.class.getMethod(
                        StringFog.decrypt(""), boolean.class);
                method.invoke(null, true);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Passing null installs a fresh default client. Either way the instance is kept in
     * mWebChromeClient and set on the view.
     */
    public void setIWebChromeClient(IWebChromeClient client) {
        if (client != null) {
            mWebChromeClient = client;
        } else {
            mWebChromeClient = new IWebChromeClient();
        }
        setWebChromeClient(mWebChromeClient);
    }

    /**
     * The show message is queued from the calling thread before the worker thread starts. That
     * means the handler shows the dialog before it performs the load. The load itself still runs
     * on the handler's thread, not the worker's.
     */
    public void loadUrlWithProgress(final String inUrl) {
        mOriginalUrl = inUrl;
        mStartLoadTime = System.currentTimeMillis();
        // show progress here.
        showProgress();

        Thread thread = new Thread() {

            public void run() {
                String url = inUrl;
                // If destroy has already nulled mHandler, the load is silently dropped.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_SUPER_LOAD_URL);
                    msg.obj = url;
                    mHandler.sendMessage(msg);
                }

            }

        };
        thread.start();
    }

    /**
     * A direct load that shows no progress dialog.
     */
    @Override
    public void loadUrl(String url) {
        mOriginalUrl = url;
        mStartLoadTime = System.currentTimeMillis();
        superLoadUrl(url);
    }

    /**
     * Load failures are swallowed. Only a NullPointerException gets its stack trace printed.
     */
    private void superLoadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * mHandler is nulled first so that later show, hide and deferred-load requests are ignored.
     * The dialog is then dismissed, and an IllegalArgumentException from the platform destroy is
     * swallowed.
     */
    public void destroy() {
        mHandler = null;
        resetJsInterfaces();

        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
        mIsDestroyed = true;
        try {
            super.destroy();
        } catch (IllegalArgumentException e) {

        }
    }

    private void resetJsInterfaces() {
        if (mJsInterfaces == null) {
            return;
        }
        for (String key : mJsInterfaces.keySet()) {
            Object o = mJsInterfaces.get(key);

        }
    }

    public void setOnProgressCancelListener(DialogInterface.OnCancelListener listener) {
        mOnProgressCancelListener = listener;
    }

    /**
     * A pending show is removed before a new one is sent, so repeated calls leave only one show
     * queued.
     */
    public void showProgress() {
        if (mHandler == null) {
            return;
        }

        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    /**
     * The pending show is cancelled as well. For example, if show and then hide are both called
     * before the handler runs, only the hide executes and the dialog never appears.
     */
    public void hideProgress() {
        if (mHandler == null) {
            return;
        }

        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

    public void setWebPageStatusListener(WebPageStatusListener listener) {
        mCallBackHandler.setWebPageStatusListener(listener);
    }

    public interface WebPageStatusListener {

        void onModulesLoaded();

        void dismissMaskUntilModulesLoaded();

    }

    /**
     * The annotated methods are callable from page script and run on the WebView's bridge thread,
     * not the UI thread, so listeners are called there.
     */
    public class JsCallBackHandler {
        private WebPageStatusListener mWebPageStatusListener = null;

        public void setWebPageStatusListener(WebPageStatusListener listener) {
            mWebPageStatusListener = listener;
        }

        @JavascriptInterface
        public void dismissMaskUntilModulesLoaded() {
            if (mWebPageStatusListener != null) {
                mWebPageStatusListener.dismissMaskUntilModulesLoaded();
            }
        }

        @JavascriptInterface
        public void onModulesLoaded() {
            if (mWebPageStatusListener != null) {
                mWebPageStatusListener.onModulesLoaded();
            }

        }
    }

    public class IWebViewClient extends WebViewClient {
        private long mPageStartTime = 0;
        private String mPageStartUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {



            // 调用安卓系统默认浏览器。
            final Intent intent = new Intent(
                    StringFog.decrypt(""),
                    Uri.parse(url));
            // If the context is null, nothing is launched but true is still returned, so the
            // navigation is blocked.
            Context context = view.getContext();
            if (context != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Returning false when no activity can be started lets the WebView load the
                    // URL itself.
                    return false;
                }
            }
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the start time and URL of the most recent page start; a later start
            // overwrites both.
            mPageStartTime = System.currentTimeMillis();
            mPageStartUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page is reported only when the finished URL matches the last started one.
            // Clearing the stored URL stops a repeated finish for the same URL from reporting
            // twice. For example, a start at 1000 ms and a finish at 1450 ms report 450.
            if (TextUtils.equals(url, mPageStartUrl)) {
                collectData(url);
                mPageStartUrl = null;
            }

            super.onPageFinished(view, url);
        }

        private void collectData(String url) {
            if (mExtendsWebComponentCallBack != null) {
                long timePageFinished = System.currentTimeMillis();
                mExtendsWebComponentCallBack.onWebPageFinished(url,
                        timePageFinished - mPageStartTime);
            }
        }

    }

    /**
     * Always returns false; handleOnResume below does the same.
     */
    public boolean handleBackpress() {
        return false;
    }

    public boolean handleOnResume() {
        return false;
    }

    public class IWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only an exact value of 100 hides the dialog, and the hide is queued through
            // mHandler.
            if (newProgress == 100) {
                hideProgress();
            }

            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
            // Logging happens only in debuggable builds, and the message is always passed on to
            // the superclass.
            if (DefaultConfig.sDebuggable) {
                Log.i(StringFog.decrypt(""), message
                        + StringFog.decrypt("") + lineNumber
                        + StringFog.decrypt("") + sourceID);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {


            if (DefaultConfig.sDebuggable) {
                Log.i(StringFog.decrypt(""), cm.message()
                        + StringFog.decrypt("") + cm.lineNumber()
                        + StringFog.decrypt("") + cm.sourceId());
            }
            super.onConsoleMessage(cm);
            // Returns true whether or not anything was logged.
            return true;
        }

    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Registration errors are swallowed, so callers such as updateJsInterfaces never see them.
        try{
            super.addJavascriptInterface(object, name);
        }catch (Exception e){

        }


    }
}
