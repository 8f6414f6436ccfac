/*
 * Takes VKLoginActivity through VK's own sign-in screen and checks what reaches Unity and which
 * activity starts next. setUp logs out, so each test begins with no session and the login screen
 * starts VKServiceActivity for a result. signInThroughThePage opens that screen, feeds its WebView
 * the OAuth redirect carrying a token and user id, and hands the screen's result back to the login
 * activity. Success means the READY message arrives, VK.userID and the current token are set, and
 * ActivityBridge is started.
 */
package com.vk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import support.Unity;
import unity.pfplugins.com.activitybridge.ActivityBridge;

@RunWith(RobolectricTestRunner.class)
public class VKLoginActivityTest {
    private static final String READY = "VKSDK.OnAuthorizeDone(READY)";

    @Before
    public void setUp() throws Exception {
        Unity.start();
        VKSdk.logout();
    }

    private VKLoginActivity startLogin() {
        return Robolectric.buildActivity(VKLoginActivity.class).setup().get();
    }

    /** The login screen asks VK to sign in: the SDK's own sign-in screen is started for a result. */
    private IntentForResult signInStarted(VKLoginActivity login) {
        // The start can follow background work, so the main looper is idled until it appears.
        Unity.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The arg2 list passed to the sign-in screen must not contain nohttps.
        assertFalse(signIn.intent.getStringArrayListExtra("arg2").contains("nohttps"));
        return signIn;
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** With no session the login screen starts VK's sign-in page, which the user completes. */
    private void signInThroughThePage(String token, String userId) {
        VKLoginActivity login = startLogin();
        IntentForResult signIn = signInStarted(login);
        VKServiceActivity screen = Robolectric.buildActivity(VKServiceActivity.class, signIn.intent).setup().get();
        // The sign-in page is in a dialog, so the WebView is searched for in the latest dialog's
        // window.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String redirect = "https://oauth.vk.com/blank.html#access_token=" + token + "&user_id=" + userId + "&expires_in=0";
        // If the client does not take the redirect, the page-started callback is run with it
        // instead.
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect)) {
            shadowOf(page).getWebViewClient().onPageStarted(page, redirect, null);
        }
        Unity.idleUntil(screen::isFinishing);
        // The sign-in screen's own result code and intent become the login activity's result.
        shadowOf(login).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Unity.awaitMessage(READY);
        assertEquals(userId, VK.userID);
        assertEquals(token, VKAccessToken.currentToken().accessToken);
        assertEquals(ActivityBridge.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void signInIsKeptAndASessionTheServerKnowsOpensTheGame() throws Exception {
        signInThroughThePage("vk-token-2", "2");
        // VK.appID must hold the app id the login screen read.
        assertEquals(6123457, VK.appID);

        Unity.start();
        // A new Unity start and login screen must reach READY and start ActivityBridge using the
        // kept session.
        VKLoginActivity again = startLogin();
        Unity.awaitMessage(READY);
        assertEquals(ActivityBridge.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cancelledSignInIsAnError() {
        VKLoginActivity login = startLogin();
        shadowOf(login).receiveResult(signInStarted(login).intent, Activity.RESULT_CANCELED, null);
        Unity.awaitMessage("VKSDK.OnAuthorizeDone(ERROR)");
    }

    @Test
    public void sessionTheServerRefusesAsksToSignInAgain() throws Exception {
        signInThroughThePage("vk-token-revoked", "1");
        Unity.start();
        // After the revoked token, a new login screen must start sign-in again, with no message
        // sent to Unity.
        signInStarted(startLogin());
        assertTrue(Unity.messages().isEmpty());
    }
}
