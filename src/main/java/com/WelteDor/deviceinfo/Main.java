/*
 * Static helpers that report device and app details: process memory, API level, app version name,
 * default locale, telephony network type and Wi-Fi connection state. Methods that need a Context
 * use the caller's context for system services or the package manager, and none keeps state
 * between calls.
 */
package com.WelteDor.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class Main extends Activity {

	
	public static String UsedRamMemory(){

	Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
	Debug.getMemoryInfo(memInfo);
	// Total PSS is in kilobytes, so 51712 KB divided by 1024.0 gives 50.5 MB, which Math.round
	// turns into 51 and the double cast returns as "51.0".
	double value = (memInfo.getTotalPss()) / (1024.0);
	return String.valueOf((double) Math.round(value));

	}

	public static int APIVersion(){

	return Build.VERSION.SDK_INT;

	}

	public static String GetBundleVersion(Context context) {
		{
	      // Stays empty and is returned as is when the package lookup fails.
	      String versionName = "";
	      try {
	          versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	      } catch (PackageManager.NameNotFoundException e) {
	    	 Log.i("Device info", e.getMessage());
	      }
	      return versionName;
		}
	}
	
	
	public static String GetSystemLanguage(){
	 return Locale.getDefault().toString();
	 }

	public static int NetworkType(Context context)
	{
	 // TELEPHONY_SERVICE is the Context constant inherited through Activity.
	 TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

	 return mTelephonyManager.getNetworkType();
	}

	public static boolean isWifiConnected(Context context) {

        ConnectivityManager CManager =
              (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo Info = CManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return Info.isConnected();
    }

}
