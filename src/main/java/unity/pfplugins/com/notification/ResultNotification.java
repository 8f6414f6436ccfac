/*
 * Activity that dismisses the notification whose id arrives in its intent extras, then starts the
 * app's launch activity.
 */
package unity.pfplugins.com.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

public class ResultNotification extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getInt yields 0 when the key is absent.
        int id = getIntent().getExtras().getInt("notification_id");
        notificationManager.cancel(id);

        //run app
        String packageName = getPackageName();
        Intent startApp = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(startApp);

    }
}
