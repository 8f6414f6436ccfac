/*
 * Runs OK sign-in for a Unity game. onCreate builds the SDK instance from TALTEVEL.appID and
 * TALTEVEL.pubKey and checks stored tokens first. Only when that check fails does it ask for a
 * fresh authorization, using a redirect URL derived from the app id. onResume and the
 * authorization success path share TALTEVEL's isInit and globalStop flags.
 */
package com.ok.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.ok.sdk.Odnoklassniki;
import com.ok.sdk.OkListener;
import com.ok.sdk.util.OkScope;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Reports READY or ERROR to the Unity object TALTEVEL through OnLoginDone, and finishes itself on
 * every callback path.
 */
public class OKLoginActivity extends Activity {

    protected static String REDIRECT_URL = "";
    private String packName;
    private Resources mApkResources;

    private Odnoklassniki mOdnoklassniki;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        try {
            PackageManager pm = this.getPackageManager();
            packName = this.getPackageName();
            mApkResources = pm.getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        // The redirect URL and the SDK instance both use TALTEVEL.appID, so it must be set before
        // this activity is created.
        REDIRECT_URL = "okauth://ok" + TALTEVEL.appID;
        
        mOdnoklassniki = Odnoklassniki.createInstance(this, TALTEVEL.appID, TALTEVEL.pubKey);
        // Valid stored tokens give READY without requestAuthorization ever being called; only an
        // error from this check leads to the request below.
        mOdnoklassniki.checkValidTokens(new OkListener() {
            @Override
            public void onSuccess(final JSONObject json) {
                // The result carries the session tokens, so it is not written to the log
                Log.w("TALTEVEL", "checkValidTokens succeeded");
                UnityPlayer.UnitySendMessage("TALTEVEL", "OnLoginDone", "READY");
                OKLoginActivity.this.startMainActivity();
            }

            @Override
            public void onError(String error) {
                // The outcome of this request, not the token check's error, decides whether Unity
                // gets READY or ERROR.
                mOdnoklassniki.requestAuthorization(new OkListener() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        // Copies isInit into globalStop, both in the Java field and as text
                        // through SetGlobalStop, so true gives "TRUE" and false gives "FALSE";
                        // onResume only marks initialization while globalStop is false.
                        if (TALTEVEL.isInit) {
                            TALTEVEL.globalStop = true;
                            TALTEVEL.SetGlobalStop("TRUE");
                        } else {
                            TALTEVEL.globalStop = false;
                            TALTEVEL.SetGlobalStop("FALSE");
                        }
                        Log.w("TALTEVEL", "requestAuthorization succeeded");
                        UnityPlayer.UnitySendMessage("TALTEVEL", "OnLoginDone", "READY");
                        OKLoginActivity.this.startMainActivity();
                    }

                    @Override
                    public void onError(String error) {
                        UnityPlayer.UnitySendMessage("TALTEVEL", "OnLoginDone", "ERROR");
                        OKLoginActivity.this.startMainActivity();
                    }
                }, REDIRECT_URL, false, OkScope.VALUABLE_ACCESS, OkScope.LONG_ACCESS_TOKEN, OkScope.APP_INVITE);
            }
        });
            
    }
    
    @Override
	protected void onResume() {
	    super.onResume();
	    // Runs only on a resume where globalStop is false and isInit is not yet set; once isInit
	    // is true, SetIsInit is not called again.
	    if (!TALTEVEL.globalStop && !TALTEVEL.isInit) {
	    	TALTEVEL.isInit = true;
	    	TALTEVEL.SetIsInit("TRUE");
	    }
	}
		
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("TALTEVEL", "onActivityResult. RequestCode = " + requestCode + ". ResultCode = " + resultCode);
        // Request and result codes are only logged; they are not passed to the SDK before the
        // activity closes.
        this.startMainActivity();
    }
    
    private void startMainActivity() {
        // Only finishes this activity; no other activity is started here.
        finish();
    }

    @SuppressLint("NewApi")
	private Class<?> getMainActivityClass() {
        String packageName = this.getPackageName();
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
        Class c = null;
        try {
            c = Class.forName(launchIntent.getComponent().getClassName());
        } catch (Exception e) {
            Log.i("TALTEVEL", "Unable to find Main Activity Class");
        }
        return c;
    }
}
