/*
 * Runs VK sign-in for a Unity game and reports READY or ERROR to the Unity object VKSDK through
 * OnAuthorizeDone. onCreate reads the app id and payments flag from this activity's meta-data into
 * VK, starts the token tracker, initializes the SDK and wakes any saved session. A logged-in
 * session reports at once, and a logged-out one opens the SDK login, whose answer arrives through
 * onActivityResult. Each report is followed by starting the package's launcher activity.
 */
package com.vk.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VKLoginActivity extends Activity {

    /**
     * Scopes handed to VKSdk.login when the woken session is logged out.
     */
    private String[] sMyScope = new String[] {"friends", "photos", "offline", "wall", "notify", "notifications", "groups"};
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        try {
            PackageManager pm = this.getPackageManager();
            VK.packName = this.getPackageName();
            VK.mApkResources = pm.getResourcesForApplication(VK.packName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        
        try {
            // A missing VkAppId reads as 0 and a missing IsPayments as false; if the activity info
            // is not found, onCreate returns before tracking, initialization or wake-up, so Unity
            // gets no message.
            ActivityInfo ai = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Log.i("VKSDK", "VkAppId: " + ai.metaData.getInt("VkAppId"));
            Log.i("VKSDK", "IsPayments: " + ai.metaData.getBoolean("IsPayments"));
            VK.appID = ai.metaData.getInt("VkAppId");
            VK.isPayments = ai.metaData.getBoolean("IsPayments");
        } catch(PackageManager.NameNotFoundException e) {
            Log.i("VKSDK", e.getMessage());
            return;
        }
        
        vkAccessTokenTracker.startTracking();
        
        // Payments support is switched on only when the IsPayments meta-data flag is true.
        if (VK.isPayments) {
            VKSdk.initialize(this).withPayments();
        } else {
            VKSdk.initialize(this);
        }
        
        VKSdk.wakeUpSession(this, new VKCallback<VKSdk.LoginState>() {
            @Override
            public void onResult(VKSdk.LoginState res) {
               
                Log.i("VKSDK", "res: " + res);
                // Only LoggedOut and LoggedIn are acted on; any other state is just logged, and no
                // message goes to Unity.
                switch (res) {
                    case LoggedOut:
                        VKSdk.login(VKLoginActivity.this, sMyScope);
                        break;
                    case LoggedIn:
                        UnityPlayer.UnitySendMessage("VKSDK", "OnAuthorizeDone", "READY");
                        startMainActivity();
                        break;
                }
            }

            @Override
            public void onError(VKError error) {
                UnityPlayer.UnitySendMessage("VKSDK", "OnAuthorizeDone", "ERROR");
                startMainActivity();
            }
        });
    }
    
    @Override
	protected void onResume() {
	    super.onResume();
	    
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    vkAccessTokenTracker.stopTracking();
	}
    
    /**
     * The callback body is empty, so token changes seen between onCreate and onDestroy trigger
     * nothing.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            
           
        }
    };

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("VKSDK", "onActivityResult. RequestCode = " + requestCode + ". ResultCode = " + resultCode);
        // On success the user id is copied into VK.userID and the SDK's current token is saved
        // before READY is sent and the launcher activity starts.
        VKCallback<VKAccessToken> callback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                VK.userID = res.userId;
                Log.i("VKSDK", "currentToken received");
                Log.i("VKSDK", "userId: " + VK.userID);
                VKAccessToken.currentToken().save();
                UnityPlayer.UnitySendMessage("VKSDK", "OnAuthorizeDone", "READY");
                VKLoginActivity.this.startMainActivity();
            }

            @Override
            public void onError(VKError error) {
                UnityPlayer.UnitySendMessage("VKSDK", "OnAuthorizeDone", "ERROR");
                VKLoginActivity.this.startMainActivity();
            }
        };
        // A false return means the SDK did not handle this result; only then does the superclass
        // get it, and the callback above does not run.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, callback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void startMainActivity() {
        // This activity is not finished here; the launcher activity is started on top of it.
        Intent intent = new Intent(this, getMainActivityClass());
        startActivity(intent);
    }

	private Class<?> getMainActivityClass() {
        String packageName = this.getPackageName();
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
        Class c = null;
        try {
            // Any failure, including a missing launch intent, is logged and null is returned.
            c = Class.forName(launchIntent.getComponent().getClassName());
        } catch (Exception e) {
            Log.i("VKSDK", "Unable to find Main Activity Class");
        }
        return c;
    }
}
