/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served
 * here: not the real library. Only the members the app calls, with the real names.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No messaging connection exists: messages and tokens reach the service only through whoever
 * calls onMessageReceived or onNewToken.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
