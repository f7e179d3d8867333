// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnFailureListener): only the members this project calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
