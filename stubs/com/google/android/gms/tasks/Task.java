// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): only the members this project calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/** The result of an asynchronous operation; listeners are called on the main thread. */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);
}
