/*
 * Handles the broadcast for one notification. It builds the notification from the intent's title,
 * description and status extras, posts it under notification_id, then records it with
 * NotificationLog. The id also serves as the PendingIntent request code, so notifications with
 * different ids keep separate tap intents, each carrying its own id.
 */
package unity.pfplugins.com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltedor.pfplugin.R;

/**
 * Shows the notification that LocalDelegate.LocalNotify scheduled. Its tap opens
 * ResultNotification with the same id.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /** Notifications shown since the last CancelAll, shown as the notification's number. */
    public static int count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0.
        int id = intent.getIntExtra("notification_id", 0);
        Intent open = new Intent(context, ResultNotification.class);
        open.putExtra("notification_id", id);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, 0);

        // Incremented before building, so the first notification after a reset shows number 1.
        count++;
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notify_icon_small)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("description"))
                .setSubText(intent.getStringExtra("status"))
                .setNumber(count)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        NotificationLog.logSend(context, id);
    }
}
