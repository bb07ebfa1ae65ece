/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served
 * here: not the real library. Only the members the app calls, with the real names.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * A message from its bundle, as the real class reads it: the notification part comes from the
 * keys gcm.notification.title and gcm.notification.body and is null for a data-only message.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        if (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body")) {
            return new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
