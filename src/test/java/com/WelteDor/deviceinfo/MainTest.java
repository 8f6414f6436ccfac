/*
 * Checks the six values Main reports under Robolectric: used RAM as a whole number followed by .0,
 * the SDK level, bundle version 1.0, the system language, the network type, and Wi-Fi state. The
 * locale is set to ru_RU and the telephony shadow to LTE first, so those two answers are known.
 * Wi-Fi is then set connected and disconnected in turn on the connectivity shadow, so both
 * outcomes are seen in one run.
 */
package com.WelteDor.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void answersTheSixDeviceFacts() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before GetSystemLanguage runs, which must then return ru_RU.
        Locale.setDefault(new Locale("ru", "RU"));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        assertTrue(Main.UsedRamMemory().matches("\\d+\\.0"));
        assertEquals(Build.VERSION.SDK_INT, Main.APIVersion());
        assertEquals("1.0", Main.GetBundleVersion(context));
        assertEquals("ru_RU", Main.GetSystemLanguage());
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, Main.NetworkType(context));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Main.isWifiConnected(context));
        // Replacing the same TYPE_WIFI slot shows that isWifiConnected follows the current state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Main.isWifiConnected(context));
    }
}
