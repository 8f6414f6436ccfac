/*
 * Checks local notifications from start to end. LocalDelegate schedules a wake-up alarm, and
 * firing it through Robolectric's alarm manager shows the notification. Tapping the notification
 * opens ResultNotification, which cancels it and starts the Unity activity. NotificationLog keeps
 * sends and clicks in storage. setUp clears every notification, so the running count in
 * Notification.number starts at 1 in each test.
 */
package unity.pfplugins.com.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weltedor.pfplugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import support.Unity;
import unity.pfplugins.com.activitybridge.ActivityBridge;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The Robolectric application whose alarm and notification managers are shadowed below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Unity.start();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        LocalDelegate.CancelAll();
    }

    /** Each due alarm goes off, as time passes on the device. */
    private void fireAlarms() {
        // Fires each scheduled alarm, then waits up to 10 s while running the main looper until no
        // alarm is scheduled. It idles the looper once more so that any work posted to it
        // finishes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        Unity.idleUntil(() -> alarms.getScheduledAlarms().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationIsShownWhenItsAlarmGoesOff() {
        long before = System.currentTimeMillis();
        // The arguments go on the notification as sub text, title and text, shown after 60 s. The
        // alarm should therefore trigger about 60 000 ms after before, and 5 s allows for the time
        // the call takes.
        LocalDelegate.LocalNotify(7, "Daily bonus", "Your reward", "Come back for 100 coins", 60);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - before - 60_000) < 5_000);
        fireAlarms();

        Notification shown = notifications.getNotification(7);
        assertEquals("Your reward", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for 100 coins", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Daily bonus", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.notify_icon_small, shown.getSmallIcon().getResId());
        // This is the first notification since CancelAll, so its count is 1.
        assertEquals(1, shown.number);
        // Showing the notification logged one send entry, "send." followed by the id.
        assertArrayEquals(new String[]{"send.7"}, NotificationLog.getData(app));
    }

    @Test
    public void tappingTheNotificationCancelsItAndOpensTheApp() throws Exception {
        LocalDelegate.LocalNotify(3, "s", "t", "d", 1);
        fireAlarms();

        // Sending the content intent starts an activity with the id in the notification_id extra;
        // ResultNotification, built from that intent, is what cancels it.
        notifications.getNotification(3).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("notification_id", 0));
        ResultNotification result = Robolectric.buildActivity(ResultNotification.class, open).setup().get();

        assertNull(notifications.getNotification(3));
        assertEquals(ActivityBridge.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesOneAndCancelAllRemovesAllAndRestartsTheCount() {
        LocalDelegate.LocalNotify(1, "s", "one", "d", 1);
        LocalDelegate.LocalNotify(2, "s", "two", "d", 1);
        fireAlarms();
        // The second notification shown carries the count 2.
        assertEquals(2, notifications.getNotification(2).number);

        // Cancelling an id that was never shown leaves both notifications.
        LocalDelegate.Cancel(99);
        assertEquals(2, notifications.size());
        LocalDelegate.Cancel(1);
        assertNull(notifications.getNotification(1));
        assertEquals(1, notifications.size());

        LocalDelegate.CancelAll();
        assertEquals(0, notifications.size());
        // After CancelAll, the count starts again at 1.
        LocalDelegate.LocalNotify(5, "s", "five", "d", 1);
        fireAlarms();
        assertEquals(1, notifications.getNotification(5).number);
    }

    @Test
    public void logKeepsEverySendAndClickUntilCleared() {
        NotificationLog.logSend(app, 4);
        NotificationLog.logSend(app, 4);
        NotificationLog.logClick(app, 4);
        String[] data = NotificationLog.getData(app);
        // Sorted first, because the order of stored entries is not asserted; repeated sends are
        // kept as separate entries.
        java.util.Arrays.sort(data);
        assertArrayEquals(new String[]{"click.4", "send.4", "send.4"}, data);

        NotificationLog.clearLogs(app);
        assertEquals(0, NotificationLog.getData(app).length);
    }
}
