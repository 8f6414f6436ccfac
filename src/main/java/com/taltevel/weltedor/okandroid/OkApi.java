/*
 * Bridges Unity scripts to the Odnoklassniki Android SDK through static methods, reporting
 * outcomes back with UnitySendMessage to the object named by UNITY_LISTINER. Initialize must run
 * first: it creates the SDK instance, registers okActivity so screen results reach the listeners,
 * and stores the redirect URI and auth type that Login needs. Login, WallPost, SendAppNotification
 * and SendAppInvite open SDK screens whose results return through OkActivity to AuthListener,
 * PostListener, SuggestListener or InviteListener. The friends and SendRequest calls pass their
 * own listeners. isLoggedIn is shared state set by login, token checks and Logout.
 */
package com.taltevel.weltedor.okandroid;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

import unity.pfplugins.com.activitybridge.ActivityBridge;

public class OkApi
{
    /**
     * Null until Initialize. Login, IsLoggedIn, Logout and the wall, friends and request methods
     * dereference it, so calling any of them first throws NullPointerException.
     */
    private static Odnoklassniki odnoklassniki;
    /**
     * Passed to requestAuthorization on each Login.
     */
    private static String redirectUri;
    /**
     * Parsed from the name Unity gives Initialize and used by each Login.
     */
    private static OkAuthType authType;
    /**
     * Cached login state, written by SDK callbacks and by Logout, and returned by IsLoggedIn.
     */
    private static boolean isLoggedIn;
    /** Gets the OK screens' results from the Unity activity once Initialize has been called. */
    private static final OkActivity okActivity = new OkActivity();
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call here; the second
     * argument names the method invoked on it.
     */
    public static final String UNITY_LISTINER = "TalteVelListiner";

    // ---------------- INITIALIZATION AND LOGIN ----------------

    public static void Initialize(final String appId, final String appKey,
                                  final String redirectUri, final String authTypeName)
    {
        // Registered first, so it stays registered even if valueOf below throws.
        ActivityBridge.registerActivityListener(okActivity);
        OkApi.redirectUri = redirectUri;
        // Enum valueOf needs the exact constant name; an unknown name throws
        // IllegalArgumentException before the SDK instance is created.
        authType = OkAuthType.valueOf(authTypeName);

        odnoklassniki = Odnoklassniki.createInstance(UnityPlayer.currentActivity.getApplicationContext(), appId, appKey);
        // The SDK restores a stored session, so IsLoggedIn answers from it until a token check ends.
        isLoggedIn = odnoklassniki.getMAccessToken() != null;
        // Unity hears OnSuccess_Init only if none of the steps above threw.
        UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_Init", "");
    }

    public static void Login(String[] scope)
    {
        // Opens the OK login screen with the scope passed through as given; the result returns via
        // OkActivity to AuthListener.
        odnoklassniki.requestAuthorization(UnityPlayer.currentActivity, redirectUri, authType, scope);
    }

    /**
     * A new listener is built on each call; OkActivity asks for one per login result.
     */
    public static OkAuthListener AuthListener()
    {
        return (new OkAuthListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                // If access_token is missing, getString throws, so isLoggedIn stays unchanged and
                // Unity gets no login message, only a logged warning.
                try
                {
                    // Token must be present, but is not written to the log
                    json.getString("access_token");
                    Log.d("OkApi", "Ok Auth success");
                    isLoggedIn = true;
                    // Unity only hears OnSuccess_Login after GetUserId fetches the uid. If that
                    // request fails, Unity gets OnError_Login.
                    GetUserId();
                }
                catch (JSONException e)
                {
                    Log.w("OkApi", "Ok Auth parse json exception : " + e.getMessage());
                }
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "Ok Auth error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Login", error);
            }

            @Override
            public void onCancel(final String error)
            {
                // A cancel reaches Unity through the same OnError_Login method as an error.
                Log.w("OkApi", "Ok Auth cancel : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Login", error);
            }
        });
    }

    // ---------------- CALLBACKS ----------------

    public static OkListener PostListener()
    {
        return (new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "Ok Post success : " + json.toString());
                try
                {
                    // A response without id throws here, leaving Unity with no WallPost message.
                    String id = json.getString("id");
                    UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_WallPost", id);
                }
                catch (JSONException e)
                {
                    Log.w("OkApi", "Ok Post parse json exception : " + e.getMessage());
                }
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "Ok Post error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_WallPost", error);
            }
        });
    }

    public static OkListener SuggestListener()
    {
        return (new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "Ok Suggest success : " + json.toString());
                // The whole response JSON goes to Unity unparsed, so no field is required.
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_SendNotification", json.toString());
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "Ok Suggest error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_SendNotification", error);
            }
        });
    }

    public static OkListener InviteListener()
    {
        return (new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "Ok Invite success : " + json.toString());
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_SendInvite", json.toString());
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "Ok Invite error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_SendInvite", error);
            }
        });
    }

    public static boolean HasInstance()
    {
        return Odnoklassniki.hasInstance();
    }

    /**
     * Returns isLoggedIn as read after starting checkValidTokens. Its callbacks update the flag
     * for this or later calls, depending on when they run, and a failed check also sends
     * OnInvalid_AccessToken.
     */
    public static boolean IsLoggedIn()
    {
        odnoklassniki.checkValidTokens(new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "checkValidTokens success : " + json.toString());
                isLoggedIn = true;
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "checkValidTokens error : " + error.toString());
                isLoggedIn = false;
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnInvalid_AccessToken", "");
            }
        });

        return isLoggedIn;
    }

    /**
     * Both the local flag and the stored SDK tokens are cleared; no message is sent to Unity.
     */
    public static void Logout()
    {
        isLoggedIn = false;
        odnoklassniki.clearTokens();
    }

    // ---------------- WALL ----------------

    public static void WallPost(String attachments)
    {
        Log.d("OkApi", "wallpost json : " + attachments);
        // attachments is the posting JSON from Unity, logged in full; PostListener reports the
        // resulting post id.
        odnoklassniki.performPosting(UnityPlayer.currentActivity, attachments, false, null); // Show Current UI
    }

    public static void SendAppNotification(String text, String st_target)
    {
        // Both keys are sent even when a value is null; the result arrives through
        // SuggestListener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("st.target",  st_target);
        params.put("st.comment",  text);
        odnoklassniki.performAppSuggest(UnityPlayer.currentActivity, params); // Show Current UI
    }

    public static void SendAppInvite(String text, String st_target)
    {
        // Same parameters as SendAppNotification, but the invite screen's result goes to
        // InviteListener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("st.target",  st_target);
        params.put("st.comment",  text);
        odnoklassniki.performAppInvite(UnityPlayer.currentActivity, params); // Show Current UI
    }

    // ---------------- FRIENDS ----------------

    public static void GetFriendsList()
    {
        // Sends no parameters; the full JSON response or the error text is forwarded to Unity.
        odnoklassniki.request("friends.get", null, OkRequestMode.getDEFAULT(), new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "friends.get success : " + json.toString());
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_GetFriendsList", json.toString());
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "friends.get error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_GetFriendsList", error.toString());
            }
        });
    }

    public static void GetAppFriendsList()
    {
        // Same flow as GetFriendsList, with its own Unity method names.
        odnoklassniki.request("friends.getAppUsers", null, OkRequestMode.getDEFAULT(), new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                Log.d("OkApi", "friends.getAppUsers success : " + json.toString());
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_GetAppFriendsList", json.toString());
            }

            @Override
            public void onError(final String error)
            {
                Log.e("OkApi", "friends.getAppUsers error : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_GetAppFriendsList", error.toString());
            }
        });
    }

    // ---------------- REQUESTS ----------------

    public static void SendRequest(String method, String... paramsKeyValue)
    {
        // Example: SendRequest("m", "a", "1", "b", "2") builds {a=1, b=2}.
        Map<String, String> params = new HashMap<>();
        // Arguments alternate key then value. A repeated key keeps its last value, and an odd
        // count throws ArrayIndexOutOfBoundsException on the unpaired key.
        for (int i = 0; i < paramsKeyValue.length; i+=2)
            params.put(paramsKeyValue[i], paramsKeyValue[i+1]);

        // Success and error replies go to Unity with nothing logged.
        odnoklassniki.request(method, params, OkRequestMode.getDEFAULT(), new OkListener() {
            @Override
            public void onSuccess(final JSONObject json) {
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_SendRequest", json.toString());
            }

            @Override
            public void onError(final String error) {
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_SendRequest", error.toString());
            }
        });
    }

    // ---------------- INTERNALLY ----------------

    private static void GetUserId()
    {
        // Asks only for the uid field, which the success callback reads.
        HashMap<String, String> params = new HashMap<>();
        params.put("fields", "uid");

        // Completes the login begun in AuthListener: OnSuccess_Login carries the uid. A missing
        // uid only logs a warning, so Unity gets no login message.
        odnoklassniki.requestAsync("users.getCurrentUser", params, OkRequestMode.getDEFAULT(), new OkListener()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                try
                {
                    String uid = json.getString("uid");
                    Log.d("OkApi", "users.getCurrentUser  uid: " + uid);
                    UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnSuccess_Login", uid);
                }
                catch (JSONException e)
                {
                    Log.w("OkApi", "users.getCurrentUserh parse json exception : " + e.getMessage());
                }
            }

            @Override
            public void onError(String error)
            {
                Log.e("OkApi", "users.getCurrentUser uid : " + error);
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Login", error);
            }
        });
    }

    public static void OnError_GetInstance()
    {
    }

    /**
     * Sends OnError_Init each time it finds no instance, so Unity hears it once per activity
     * result while uninitialized.
     */
    public static boolean IsInstanceAvailableInternal()
    {
        if (! HasInstance())
        {
            UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnError_Init", "");
            return false;
        }

        return true;
    }
}
