// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService): only the members this project calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push receiver. Pushes and new tokens come from Firebase's servers, which cannot
 * be reached, so the stand-in never calls these methods itself.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
