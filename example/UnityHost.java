/*
 * Drives an Android app under Robolectric from a script file. Each non-blank line that does not
 * start with # is split into words; the first word names an action and the rest are its arguments,
 * and report() prints what changed after each action. The host keeps its own stack of Opened
 * entries and a queue of started-for-result intents, each paired with the activity that started
 * it. The open, result and tap actions take the newest of these, so a script must answer starts in
 * the reverse of the order report() printed them. Notifications and WebView URLs are compared with
 * what the previous report saw, so only changes are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The Unity host of the example: plays Unity's and Android's part for a script, one action a line
 * (see README). Run by example/run; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** An activity on the stack, with the one that started it for a result. */
    private static class Opened {
        /**
         * Set only after the entry is already on the stack, once setup() returns. report() pauses,
         * stops and destroys it after its activity starts finishing.
         */
        ActivityController<? extends Activity> controller;
        /**
         * The activity that receives this one's result. It is null for the launcher and for
         * activities opened by start.
         */
        Activity caller;
        /**
         * It is -1 when no result is to be delivered; report() delivers a result only when this is
         * 0 or more.
         */
        int requestCode;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Open activities in opening order; top() is the last element.
     */
    private final List<Opened> stack = new ArrayList<>();
    /**
     * Started-for-result intents not yet consumed, in the order report() found them. Both open and
     * result remove the last one, so the newest start is answered first.
     */
    private final List<IntentForResult> started = new ArrayList<>();
    /**
     * Maps each started intent to the activity on top of the stack when report() saw it, or to
     * null when the stack was empty.
     */
    private final Map<IntentForResult, Activity> starters = new HashMap<>();
    /**
     * Notifications that were active at the last report, keyed by id. They are compared by
     * identity to find posts that are new or replaced.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();
    /**
     * The last URL printed for each WebView. An entry is dropped once its WebView is no longer
     * under any window.
     */
    private final Map<WebView, String> urls = new HashMap<>();

    @Test
    public void run() throws Exception {
        StandInServer.start();
        // Opens the package's launch activity with no caller and request code -1, so its finish
        // delivers no result.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Skipped lines are neither echoed nor followed by a report.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // The line has at least one non-blank character here, so words always has an element
            // 0.
            List<String> words = words(line);
            act(words.get(0), words.subList(1, words.size()));
            report();
        }
    }

    /**
     * Each case reads its arguments by position, so a line that is too short throws
     * IndexOutOfBoundsException.
     */
    private void act(String action, List<String> args) throws Exception {
        switch (action) {
            case "call": {
                // The method is matched by the number of its non-Context parameters. For example,
                // `call a.B m x y` looks for a static m taking two words.
                Method method = find(Class.forName(args.get(0)), args.get(1), args.size() - 2);
                // The null receiver works because find returns only static methods. convert fills
                // each Context parameter with UnityPlayer.currentActivity.
                Object value = method.invoke(null, convert(method.getParameterTypes(), args.subList(2, args.size())));
                // An array result is printed element by element, for example [a, b], rather than
                // as an identity string.
                if (method.getReturnType() != void.class) System.out.println("returned "
                        + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
                break;
            }
            case "set": {
                Field field = Class.forName(args.get(0)).getField(args.get(1));
                // Only the single word after the field name is used, converted to the field's
                // type; a line with fewer than three arguments throws.
                field.set(null, convert(new Class<?>[]{field.getType()}, args.subList(2, 3))[0]);
                break;
            }
            case "start": open(new Intent(app, Class.forName(args.get(0))), null, -1); break;
            case "idle": idle(); break;
            case "open": {
                // The opened activity takes the starter as its caller and the start's request
                // code. Its later finish therefore reaches the starter through report().
                IntentForResult last = started.remove(started.size() - 1);
                open(last.intent, starters.remove(last), last.requestCode);
                break;
            }
            case "result": {
                // Answers the newest start without opening it, calling the starter's
                // onActivityResult directly. For example, `result -1 token=abc` delivers code -1
                // with the extra token=abc.
                IntentForResult last = started.remove(started.size() - 1);
                shadowOf(starters.remove(last)).callOnActivityResult(last.requestCode, Integer.parseInt(args.get(0)),
                        extras(new Intent(), args.subList(1, args.size())));
                break;
            }
            // This only marks the top activity as finishing. The next report() removes it,
            // destroys it and delivers its result.
            case "finish": top().controller.get().finish(); break;
            case "alarm": {
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                // The list is copied because firing an alarm may change the schedule while the
                // loop runs.
                for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
                // Lets work posted by the alarms' receivers run before the report.
                idle();
                break;
            }
            case "tap": {
                // Uses notification args[0] as it was at the last report, and throws if there is
                // no such id. The report records the start that the intent causes, and open then
                // opens it.
                shown.get(Integer.parseInt(args.get(0))).contentIntent.send();
                report();
                act("open", args);
                break;
            }
            case "navigate": {
                // Uses the WebView found last in breadth-first window order.
                WebView webView = newest(WebView.class);
                WebViewClient client = shadowOf(webView).getWebViewClient();
                Uri url = Uri.parse(args.get(0));
                // The page is loaded only if the client does not take the URL. The page-started
                // callback then runs before the page-finished callback.
                if (!client.shouldOverrideUrlLoading(webView, request(url))) {
                    webView.loadUrl(url.toString());
                    client.onPageStarted(webView, url.toString(), null);
                    client.onPageFinished(webView, url.toString());
                }
                break;
            }
            case "js": {
                // Calls mobilePerformAction on the object registered under Mobile on the newest
                // WebView. setAccessible allows the call when the object's class is not public.
                Object mobile = shadowOf(newest(WebView.class)).getJavascriptInterface("Mobile");
                Method perform = mobile.getClass().getMethod("mobilePerformAction", String.class);
                perform.setAccessible(true);
                perform.invoke(mobile, args.get(0));
                break;
            }
            case "click": {
                // Clicks every shown TextView, Buttons included, whose text equals the word
                // exactly. If nothing matches, nothing happens.
                for (TextView view : all(TextView.class)) {
                    if (view.getText().toString().equals(args.get(0)) && view.isShown()) view.performClick();
                }
                break;
            }
            default: throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Finished background work completes and the main looper runs its due and delayed tasks. */
    private void idle() throws InterruptedException {
        // Each pass sleeps 30 ms so background threads can finish, then advances the main looper
        // by 100 ms so delayed tasks come due. A busy pass resets quiet to 0, so the method
        // returns only after 10 quiet passes in a row.
        for (int quiet = 0; quiet < 10; ) {
            Thread.sleep(30);
            // Idleness is read before idleFor runs, so a pass that had work to do counts as busy
            // even though idleFor then drained it.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private void open(Intent intent, Activity caller, int requestCode) throws Exception {
        Opened opened = new Opened();
        // The intent must name a component, and that component must be an Activity subclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        opened.caller = caller;
        opened.requestCode = requestCode;
        stack.add(opened);
        // setup() takes the activity through create, start and resume.
        opened.controller = Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Throws if the stack is empty.
     */
    private Opened top() {
        return stack.get(stack.size() - 1);
    }

    /** Prints what the last action started, finished, showed and loaded. */
    private void report() throws Exception {
        // Drains the application's started-for-result queue. An implicit intent is printed by its
        // action rather than its component.
        for (IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            System.out.println("started " + (next.intent.getComponent() != null
                    ? next.intent.getComponent().getClassName() : next.intent.getAction()) + " " + bundle(next.intent.getExtras()));
            started.add(next);
            starters.put(next, stack.isEmpty() ? null : top().controller.get());
        }
        // Iterates over a copy because finished entries are removed here, and the nested report()
        // may change the stack too.
        for (Opened opened : new ArrayList<>(stack)) {
            Activity activity = opened.controller.get();
            if (!activity.isFinishing()) continue;
            stack.remove(opened);
            int code = shadowOf(activity).getResultCode();
            Intent data = shadowOf(activity).getResultIntent();
            System.out.println("finished " + activity.getClass().getName() + " result " + code
                    + " " + bundle(data == null ? null : data.getExtras()));
            // The finished activity is destroyed before its caller sees the result.
            opened.controller.pause().stop().destroy();
            // Only entries that have both a caller and a request code of 0 or more deliver a
            // result. The nested report prints whatever that result handler started or finished.
            if (opened.caller != null && opened.requestCode >= 0) {
                shadowOf(opened.caller).callOnActivityResult(opened.requestCode, code, data);
                report();
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification active : notifications.getActiveNotifications()) now.put(active.getId(), active.getNotification());
        for (Map.Entry<Integer, Notification> entry : now.entrySet()) {
            Bundle extras = entry.getValue().extras;
            // The comparison is by identity. A notification is printed when its id is new or when
            // a different Notification object has been posted under an existing id.
            if (shown.get(entry.getKey()) != entry.getValue()) {
                System.out.println("notification " + entry.getKey() + " title=" + extras.get(Notification.EXTRA_TITLE)
                        + " text=" + extras.get(Notification.EXTRA_TEXT) + " number=" + entry.getValue().number);
            }
        }
        // Ids that were present at the last report but are gone now are printed as cancelled.
        for (Integer id : shown.keySet()) if (!now.containsKey(id)) System.out.println("cancelled notification " + id);
        shown.clear();
        shown.putAll(now);
        List<WebView> pages = all(WebView.class);
        for (WebView webView : pages) {
            String url = shadowOf(webView).getLastLoadedUrl();
            // Map.put returns the previous URL, so loaded is printed only when the URL differs
            // from the last one seen for that WebView.
            if (url != null && !url.equals(urls.put(webView, url))) System.out.println("loaded " + url);
        }
        for (WebView gone : new ArrayList<>(urls.keySet())) {
            // WebViews no longer under any window are printed with their last URL and then
            // forgotten.
            if (!pages.contains(gone)) System.out.println("page closed " + urls.remove(gone));
        }
    }

    private static String bundle(Bundle extras) {
        // A null Bundle prints as {}.
        if (extras == null) return "{}";
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // A comma goes before every entry except the first, which is detected by the builder
            // holding only the opening brace.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.append('}').toString();
    }

    /** Every view of that type in the windows, oldest window first. */
    private static <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Breadth-first over each window's root view: within a window a parent comes before its
        // children, and a whole window comes before the next one.
        List<View> pending = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        while (!pending.isEmpty()) {
            View view = pending.remove(0);
            if (type.isInstance(view)) found.add(type.cast(view));
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pending.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private static <T extends View> T newest(Class<T> type) {
        List<T> found = all(type);
        // Throws if no view of that type exists.
        return found.get(found.size() - 1);
    }

    /**
     * Describes a main-frame GET with a user gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static Intent extras(Intent intent, List<String> pairs) {
        // Splits at the first =, so a=b=c gives key a with value b=c. A word with no = throws.
        for (String pair : pairs) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return intent;
    }

    /** The static method of that name whose parameters, Context and Activity aside, take that many words. */
    private static Method find(Class<?> type, String name, int words) {
        for (Method method : type.getMethods()) {
            // Activity is a Context, so this filter skips both. The first match in getMethods
            // order is returned, and overloads with the same count are not told apart.
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && Arrays.stream(method.getParameterTypes()).filter(p -> !Context.class.isAssignableFrom(p)).count() == words) {
                return method;
            }
        }
        throw new IllegalArgumentException("no static " + name + " with " + words + " arguments in " + type.getName());
    }

    private static Object[] convert(Class<?>[] types, List<String> words) {
        // values holds one slot per parameter, while next counts words, which skip Context
        // parameters. For example, (Context, String, int) with words [x, 3] gives
        // [currentActivity, x, 3].
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type)) { values[i] = UnityPlayer.currentActivity; continue; }
            String word = words.get(next++);
            if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(word);
            else if (type == long.class) values[i] = Long.parseLong(word);
            else if (type == boolean.class) values[i] = Boolean.parseBoolean(word);
            else if (type == float.class) values[i] = Float.parseFloat(word);
            else if (type == String[].class) values[i] = word.isEmpty() ? new String[0] : word.split(",");
            else if (type == int[].class) values[i] = Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
            else values[i] = word;
        }
        return values;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        // A double-quoted run becomes one word without its quotes, and may be empty; anything else
        // splits at whitespace. For example, `set A f "a b"` gives [set, A, f, a b].
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        return words;
    }
}
