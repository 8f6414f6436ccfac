// Stand-in for the core of the older OK SDK (com.ok.sdk; a sign-in service, not served). It grants
// a token itself instead of showing the OK sign-in screen, and keeps it in the app's
// SharedPreferences. Callbacks come on the main looper, as the SDK's do.
package com.ok.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

public class Odnoklassniki {
    private final SharedPreferences preferences;
    private final String appId;
    private final String appKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Odnoklassniki(Context context, String appId, String appKey) {
        this.preferences = context.getSharedPreferences("ok_stand_in", Context.MODE_PRIVATE);
        this.appId = appId;
        this.appKey = appKey;
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        return new Odnoklassniki(context, appId, appKey);
    }

    /** Succeeds when a token granted to this application id is stored. */
    public void checkValidTokens(final OkListener listener) {
        String token = preferences.getString("token." + appId, null);
        if (token == null) {
            answer(listener, null, "No valid token");
        } else {
            answer(listener, grant(token, new String[0]), null);
        }
    }

    public void requestAuthorization(OkListener listener, String redirectUrl, boolean useWebView, String... scopes) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            answer(listener, null, "Application id and key are required");
        } else if (!("okauth://ok" + appId).equals(redirectUrl)) {
            answer(listener, null, "Redirect URL does not match the application: " + redirectUrl);
        } else {
            String token = UUID.randomUUID().toString();
            preferences.edit().putString("token." + appId, token).commit();
            answer(listener, grant(token, scopes), null);
        }
    }

    private static JSONObject grant(String token, String[] scopes) {
        try {
            return new JSONObject().put("access_token", token).put("scopes", new JSONArray(Arrays.asList(scopes)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(final OkListener listener, final JSONObject json, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    listener.onSuccess(json);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
