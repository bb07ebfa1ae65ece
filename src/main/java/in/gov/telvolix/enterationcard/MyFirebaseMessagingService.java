package in.gov.telvolix.enterationcard;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each received FCM message into a local notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        showNotification(remoteMessage.d().b(),remoteMessage.d().a());
    }

    public void showNotification(String title, String msg){

        Intent intent = new Intent(this,NotificationMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        // On Android 8.0 and later the notification shows only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"myfirebasechannel");
        builder.e(R.drawable.ic_user_icon);
        builder.b(title);
        builder.a((CharSequence) msg);
        NotificationCompat.c_2 bigText = new NotificationCompat.c_2();
        bigText.a(msg);
        builder.a(bigText);
        builder.a(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id 101 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(101,builder.a());
    }

    @Override
    public void b(String s) {
        super.b(s);
    }
}
