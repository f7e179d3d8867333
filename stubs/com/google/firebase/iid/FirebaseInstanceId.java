// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): only the members this project calls.
package com.google.firebase.iid;

import java.io.IOException;

/** Tokens come from Firebase's servers, which cannot be reached: there is no token (null). */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {}
}
