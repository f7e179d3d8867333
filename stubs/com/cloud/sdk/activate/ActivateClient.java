// Stand-in for the maker's activation client (com.cloud.sdk.activate.ActivateClient): only the members this project calls.
package com.cloud.sdk.activate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tokens are issued by the maker's activation server, which cannot be reached: every activation
 * fails, and the listener gets, on the main thread, a result without a token. The client holds only
 * the token the host sets ({@link #setToken}); it is null until then.
 */
public final class ActivateClient {
    private static final ActivateClient INSTANCE = new ActivateClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IActivateListener listener;
    private volatile String token;

    private ActivateClient() {}

    public static ActivateClient getInstance() {
        return INSTANCE;
    }

    public void initialize(AbsActivateAssist assist, IActivateListener listener) {
        this.listener = listener;
    }

    public void activate(Context context, int type) {
        final IActivateListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onActivateResult(new ActivateResult(null));
            }
        });
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
