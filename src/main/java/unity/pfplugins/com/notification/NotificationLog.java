/*
 * Records notification send and click events in a private per-app SharedPreferences file, one
 * entry per event, and lets callers read every stored entry or wipe them all.
 */
package unity.pfplugins.com.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class NotificationLog {
    public static void logSend(Context context, int notificationId) {
        doLog(context, "send", notificationId);
    }

    public static void logClick(Context context, int notificationId) {
        doLog(context, "click", notificationId);
    }

    public static String[] getData(Context context) {
        Map<String, ?> data = getPreferences(context).getAll();
        String[] result = new String[data.size()];
        Iterator it = data.entrySet().iterator();

        int i=0;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // The cast to String holds because doLog, the only writer here, stores strings;
            // entries come out in the map's iteration order, not event order.
            result[i++] = (String)pair.getValue();
        }
        return result;
    }

    public static void clearLogs(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    private static void doLog(Context context, String type, int notificationId) {
        SharedPreferences preferences = getPreferences(context);
        // A random UUID key stops repeated events for one id from overwriting each other; logClick
        // with id 7 stores "click.7".
        String id = UUID.randomUUID().toString();
        String value = type + "." + notificationId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(id, value);
        // commit writes synchronously, so the entry is saved before this method returns.
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        String name = context.getPackageName() + "_notifications";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
