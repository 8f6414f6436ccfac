/*
 * Routes activity results from the Unity activity to the OK SDK. It picks the OkApi listener by
 * request code (login, post, suggest or invite) and passes any other code to the base listener.
 * OkApi.Initialize registers it with ActivityBridge.
 */
package com.taltevel.weltedor.okandroid;

import android.content.Intent;

import ru.ok.android.sdk.Odnoklassniki;

import unity.pfplugins.com.activitybridge.ActivityListener;

public class OkActivity extends ActivityListener {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With no SDK instance, Unity gets OnError_Init and the result is dropped, even for codes
        // the base listener would handle.
        if (! OkApi.IsInstanceAvailableInternal())
            return;

        if (Odnoklassniki.getInstance().isActivityRequestOAuth(requestCode))
            Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, data, OkApi.AuthListener());
        else if (Odnoklassniki.getInstance().isActivityRequestPost(requestCode))
            Odnoklassniki.getInstance().onActivityResultResult(requestCode, resultCode, data, OkApi.PostListener());
        else if (Odnoklassniki.getInstance().isActivityRequestSuggest(requestCode))
            Odnoklassniki.getInstance().onActivityResultResult(requestCode, resultCode, data, OkApi.SuggestListener());
        else if (Odnoklassniki.getInstance().isActivityRequestInvite(requestCode))
            Odnoklassniki.getInstance().onActivityResultResult(requestCode, resultCode, data, OkApi.InviteListener());
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
