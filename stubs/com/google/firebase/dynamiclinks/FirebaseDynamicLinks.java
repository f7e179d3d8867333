// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): only the members this project calls.
package com.google.firebase.dynamiclinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Links are resolved by Firebase's servers, which cannot be reached: every lookup fails, and its
 * failure listeners get the exception on the main thread.
 */
public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {}

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * Every lookup fails here, even for an intent without a link, for which the real service
     * succeeds with null data.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return new FailedLookup(new IllegalStateException("Dynamic link service not available"));
    }

    private static final class FailedLookup extends Task<PendingDynamicLinkData> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Exception exception;

        FailedLookup(Exception exception) {
            this.exception = exception;
        }

        /**
         * The listener is dropped and never called.
         */
        @Override
        public Task<PendingDynamicLinkData> addOnSuccessListener(Activity activity,
                OnSuccessListener<? super PendingDynamicLinkData> listener) {
            return this;
        }

        @Override
        public Task<PendingDynamicLinkData> addOnFailureListener(Activity activity,
                final OnFailureListener listener) {
            if (listener != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
            return this;
        }
    }
}
