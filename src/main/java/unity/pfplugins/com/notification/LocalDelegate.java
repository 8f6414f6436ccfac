/*
 * Schedules and cancels local notifications from Unity. LocalNotify packs the id and texts into a
 * broadcast intent for NotificationReceiver and sets an alarm `delay` seconds ahead, while Cancel
 * and CancelAll remove notifications already shown. All three reach system services through
 * UnityPlayer.currentActivity, so a Unity activity must be live. One id ties together the alarm,
 * its PendingIntent and the posted notification.
 */
package unity.pfplugins.com.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class LocalDelegate extends UnityPlayerActivity {

	public static void LocalNotify(int notification_id, String status, String title, String description, int delay) {
		Calendar cal = Calendar.getInstance();
		// Delay is in seconds from now on the wall clock; for example, 90 fires about a minute and
		// a half later.
		cal.add(Calendar.SECOND, delay);
		long  futureInMillis = cal.getTimeInMillis();
	    AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
	            .getSystemService(ALARM_SERVICE);
	    Intent notificationIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),
	            NotificationReceiver.class);
	    notificationIntent.putExtra("notification_id", notification_id);
	    notificationIntent.putExtra("status", status);
	    notificationIntent.putExtra("title", title);
	    notificationIntent.putExtra("description", description);
	    // The id doubles as request code: reusing an id updates the existing PendingIntent's
	    // extras, and set() replaces that alarm.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	            UnityPlayer.currentActivity.getApplicationContext(), notification_id,
	            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
	
	}


    public static void Cancel(int notification_id) {
        NotificationManager notificationManager = (NotificationManager)
                                                  UnityPlayer.currentActivity.getSystemService(NOTIFICATION_SERVICE);
        // Removes only a shown notification; an alarm still pending for this id will fire later.
        notificationManager.cancel(notification_id);
    }

    public static void CancelAll() {
        // Also resets NotificationReceiver's shared count, which Cancel leaves untouched.
        NotificationReceiver.count = 0;
        NotificationManager notificationManager = (NotificationManager)
                                                  UnityPlayer.currentActivity.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
