/*
 * Receives Firebase Cloud Messaging messages and turns the notification part of each one into a
 * system notification that opens NotificationMenu when tapped. onMessageReceived passes the title
 * and body to showNotification, which creates the channel when needed and posts the notification.
 * Messages without a notification payload produce nothing here.
 */
package in.gov.telvolix.enterationcard;

import android.app.PendingIntent;
import android.content.Intent;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // getNotification returns null for data-only messages, so those are skipped.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }
    }

    public void showNotification(String title, String msg){

        Intent intent = new Intent(this,NotificationMenu.class);
        // CLEAR_TOP removes activities above an existing NotificationMenu in the task, so the tap
        // lands on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        // On Android 8.0 and later the notification shows only if a channel with this id exists,
        // so the channel is created first.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new android.app.NotificationChannel("myfirebasechannel", "myfirebasechannel", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id passed here has to match the channel created just above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"myfirebasechannel");
        builder.setSmallIcon(R.drawable.ic_user_icon);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);
        builder.setStyle(bigText);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // A fixed id of 101 makes each new notification replace one still on screen instead of
        // adding another.
        notificationManager.notify(101,builder.build());
    }

    @Override
    public void onNewToken(String s) {
        // The refreshed token is passed to the superclass only; it is not stored or sent anywhere
        // in this class.
        super.onNewToken(s);
    }
}
