package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unity.pfplugins.com.activitybridge.ActivityBridge;

/** What the tests need of the Unity host: its activity, its messages, and time passing. */
public class Unity {
    /** Starts the stand-in servers and the launcher activity, with no message sent yet. */
    public static ActivityBridge start() throws Exception {
        StandInServer.start();
        UnityPlayer.messages.clear();
        return Robolectric.buildActivity(ActivityBridge.class).setup().get();
    }

    public static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    /** Runs the main looper, background work going on, until the message is sent (10 s at most). */
    public static void awaitMessage(String message) {
        idleUntil(() -> messages().contains(message));
        if (!messages().contains(message)) {
            throw new AssertionError("no " + message + " in " + messages());
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
