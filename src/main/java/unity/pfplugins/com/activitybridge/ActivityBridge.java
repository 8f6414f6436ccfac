package unity.pfplugins.com.activitybridge;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity Unity runs in. Every activity result it gets goes to each registered
 * ActivityListener, in the order they were registered.
 */
public class ActivityBridge extends UnityPlayerActivity {
    private static final List<ActivityListener> listeners = new ArrayList<>();

    /** A listener already registered is not added again. */
    public static void registerActivityListener(ActivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
