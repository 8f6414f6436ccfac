/*
 * Drives OkApi from the Unity activity that Unity.start() returns. Each call that needs an OK
 * screen starts it for a result on that activity. screenReturns checks which screen was started
 * and feeds a result back, after which OkApi reports to Unity as a TalteVelListiner.Method(arg)
 * message. setUp runs Initialize, so every test begins with OnSuccess_Init recorded. Replies that
 * arrive later are waited for with Unity.awaitMessage, and the expected replies pair token
 * ok-token-570001 with user 570001. Some tests check a message only by count, to prove it was sent
 * once.
 */
package com.taltevel.weltedor.okandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ok.android.sdk.OkAuthActivityKt.RESULT_FAILED;
import static ru.ok.android.sdk.SharedKt.OK_AUTH_REQUEST_CODE;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.TokenStore;
import support.Unity;
import unity.pfplugins.com.activitybridge.ActivityBridge;

@RunWith(RobolectricTestRunner.class)
public class OkApiTest {
    /**
     * Prefix shared by every expected message.
     */
    private static final String L = "TalteVelListiner.";
    private ActivityBridge unity;

    @Before
    public void setUp() throws Exception {
        unity = Unity.start();
        OkApi.Initialize("512000", "CBAPKEY", "okauth://ok512000", "WEBVIEW_OAUTH");
    }

    /** The OK screen that OkApi started returns to the Unity activity. */
    private Intent screenReturns(String screen, int resultCode, Intent data) {
        // Reads the oldest unread start, so a test must consume starts in the order they happened.
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals("ru.ok.android.sdk." + screen, started.intent.getComponent().getClassName());
        // receiveResult reaches the activity's onActivityResult with the request code of that
        // start, and from there it goes to the registered listeners.
        shadowOf(unity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /**
     * Logs in with one scope, answered by a successful auth result that carries the token and the
     * secret.
     */
    private void login(String token, String secret) {
        OkApi.Login(new String[]{"VALUABLE_ACCESS"});
        screenReturns("OkAuthActivity", Activity.RESULT_OK,
                new Intent().putExtra("access_token", token).putExtra("session_secret_key", secret));
    }

    @Test
    public void initializeCreatesTheInstance() {
        assertEquals(L + "OnSuccess_Init()", Unity.messages().get(0));
        assertTrue(OkApi.HasInstance());
    }

    @Test
    public void loginSendsTheUserIdOnce() {
        // A second Initialize must not lead to a second login reply; exactly one OnSuccess_Login
        // is expected.
        OkApi.Initialize("512000", "CBAPKEY", "okauth://ok512000", "WEBVIEW_OAUTH");
        login("ok-token-570001", "ok-secret-570001");
        Unity.awaitMessage(L + "OnSuccess_Login(570001)");
        assertEquals(1, Unity.messages().stream().filter(m -> m.contains("OnSuccess_Login")).count());
    }

    @Test
    public void failedOrCancelledLoginIsAnError() {
        OkApi.Login(new String[]{"VALUABLE_ACCESS"});
        Intent auth = screenReturns("OkAuthActivity", RESULT_FAILED, new Intent().putExtra("error", "access_denied"));
        assertTrue(Unity.messages().contains(L + "OnError_Login(access_denied)"));
        // A cancel delivered straight to the auth request code, with no screen started, still
        // produces OnError_Login carrying the error extra.
        shadowOf(unity).callOnActivityResult(OK_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("error", "cancelled"));
        assertTrue(Unity.messages().contains(L + "OnError_Login(cancelled)"));
        // The scopes passed to Login reach the auth screen unchanged as its scopes extra.
        assertArrayEquals(new String[]{"VALUABLE_ACCESS"}, auth.getStringArrayExtra("scopes"));
    }

    @Test
    public void isLoggedInChecksTheTokenUntilLogout() {
        login("ok-token-570001", "ok-secret-570001");
        Unity.awaitMessage(L + "OnSuccess_Login(570001)");
        assertTrue(OkApi.IsLoggedIn());

        // A fresh start, with the session that OK's sign-in screen stored.
        TokenStore.store(unity, "ok-token-570001", "ok-secret-570001");
        // Clearing the flag means that IsLoggedIn after Initialize can be true only because of the
        // stored token.
        ReflectionHelpers.setStaticField(OkApi.class, "isLoggedIn", false);
        OkApi.Initialize("512000", "CBAPKEY", "okauth://ok512000", "WEBVIEW_OAUTH");
        assertTrue(OkApi.IsLoggedIn());

        // Logout must clear the login state and send OnInvalid_AccessToken exactly once.
        OkApi.Logout();
        assertFalse(OkApi.IsLoggedIn());
        Unity.awaitMessage(L + "OnInvalid_AccessToken()");
        assertEquals(1, Unity.messages().stream().filter(m -> m.contains("OnInvalid_AccessToken")).count());
    }

    @Test
    public void wallPostSendsThePostIdOrTheError() {
        login("ok-token-570001", "ok-secret-570001");
        // Drops the start left over from the login, so the next screenReturns reads the posting
        // screen.
        shadowOf(unity).getNextStartedActivityForResult();
        OkApi.WallPost("{\"media\":[{\"type\":\"text\",\"text\":\"hi\"}]}");
        Intent posting = screenReturns("OkPostingActivity", Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"type\":\"success\",\"id\":\"680101\"}"));
        // The attachment JSON reaches the posting screen unchanged.
        assertEquals("{\"media\":[{\"type\":\"text\",\"text\":\"hi\"}]}", posting.getStringExtra("attachment"));
        assertTrue(Unity.messages().contains(L + "OnSuccess_WallPost(680101)"));

        // Without a result extra, the error extra is sent as OnError_WallPost.
        OkApi.WallPost("{}");
        screenReturns("OkPostingActivity", Activity.RESULT_OK, new Intent().putExtra("error", "posting failed"));
        assertTrue(Unity.messages().contains(L + "OnError_WallPost(posting failed)"));
    }

    @Test
    public void inviteAndSuggestScreensReportTheirResults() {
        OkApi.SendAppInvite("Join me", "570002");
        Intent invite = screenReturns("OkAppInviteActivity", Activity.RESULT_OK, new Intent().putExtra("result", "{\"code\":\"OK\"}"));
        // The invite's target user id goes into widget_args under st.target.
        assertEquals("570002", ((java.util.HashMap<?, ?>) invite.getSerializableExtra("widget_args")).get("st.target"));
        OkApi.SendAppNotification("Help me", "570002");
        screenReturns("OkAppSuggestActivity", Activity.RESULT_OK, new Intent().putExtra("error", "no friend"));
        assertTrue(Unity.messages().contains(L + "OnSuccess_SendInvite({\"code\":\"OK\"})"));
        assertTrue(Unity.messages().contains(L + "OnError_SendNotification(no friend)"));
    }

    @Test
    public void friendListsAreThoseOfTheSignedInUser() {
        login("ok-token-570001", "ok-secret-570001");
        OkApi.GetFriendsList();
        OkApi.GetAppFriendsList();
        // The friend ids arrive as a JSON string inside result, hence the escaped quotes.
        assertTrue(Unity.messages().contains(L + "OnSuccess_GetFriendsList({\"result\":\"[\\\"570002\\\",\\\"570003\\\"]\"})"));
        assertTrue(Unity.messages().contains(L + "OnSuccess_GetAppFriendsList({\"uids\":[\"570002\"]})"));
    }

    @Test
    public void requestWithATokenTheServerDoesNotKnowFails() {
        login("ok-token-unknown", "secret");
        // With an unknown token, login itself fails; the error code and message are joined by " :
        // ".
        Unity.awaitMessage(L + "OnError_Login(PARAM_SESSION_EXPIRED : Session expired)");
        OkApi.GetFriendsList();
        assertTrue(Unity.messages().contains(L + "OnError_GetFriendsList(PARAM_SESSION_EXPIRED : Session expired)"));
    }

    @Test
    public void sendRequestPassesKeyValuePairs() {
        login("ok-token-570002", "ok-secret-570002");
        // Arguments after the method name are key, value pairs, here fields=uid,name.
        OkApi.SendRequest("users.getCurrentUser", "fields", "uid,name");
        OkApi.SendRequest("users.unknown");
        assertTrue(Unity.messages().contains(L + "OnSuccess_SendRequest({\"uid\":\"570002\",\"name\":\"Anna Smirnova\"})"));
        assertTrue(Unity.messages().contains(L + "OnError_SendRequest(METHOD : Method users.unknown does not exist)"));
    }

    @Test
    public void resultWithNoInstanceIsAnInitError() {
        // With the SDK instance cleared, any auth result is reported as an init error, and it must
        // be the last message.
        ReflectionHelpers.setStaticField(Odnoklassniki.class, "sOdnoklassniki", null);
        shadowOf(unity).callOnActivityResult(OK_AUTH_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(L + "OnError_Init()", Unity.messages().get(Unity.messages().size() - 1));
    }
}
