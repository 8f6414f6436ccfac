package unity.pfplugins.com.activitybridge;

import android.content.Intent;

/**
 * Receives the activity results that reach the Unity activity. The base does nothing.
 */
public class ActivityListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
