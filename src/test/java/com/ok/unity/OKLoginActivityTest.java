/*
 * Starts OKLoginActivity with TALTEVEL's static fields preset and checks the messages it sends to
 * Unity, which are recorded in UnityPlayer.messages as Object.Method(arg). A first login marks
 * init and global stop, then reports READY, and a second start reports only READY. An empty appID
 * leads to ERROR, and a preset globalStop is turned off without marking init.
 */
package com.ok.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OKLoginActivityTest {
    @Before
    public void setUp() {
        // The message list and the fields are static, so they are reset here to keep one test's
        // state out of the next.
        UnityPlayer.messages.clear();
        TALTEVEL.appID = "512000";
        TALTEVEL.pubKey = "CBAPKEY";
        TALTEVEL.isInit = false;
        TALTEVEL.globalStop = false;
    }

    /** Unity starts the login screen; it reports and finishes itself. */
    private void startLogin() {
        OKLoginActivity login = Robolectric.buildActivity(OKLoginActivity.class).setup().get();
        // The activity must finish within setup(), with no user step.
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstLoginAuthorizesAndMarksInitThenTheTokenIsReused() {
        startLogin();
        assertEquals(Arrays.asList("TALTEVEL.SetIsInit(TRUE)", "TALTEVEL.SetGlobalStop(TRUE)", "TALTEVEL.OnLoginDone(READY)"),
                UnityPlayer.messages);

        UnityPlayer.messages.clear();
        startLogin();
        assertEquals(Arrays.asList("TALTEVEL.OnLoginDone(READY)"), UnityPlayer.messages);
    }

    @Test
    public void emptyApplicationIdIsAnError() {
        TALTEVEL.appID = "";
        startLogin();
        assertTrue(UnityPlayer.messages.contains("TALTEVEL.OnLoginDone(ERROR)"));
    }

    @Test
    public void globalStopKeepsInitUnmarked() {
        TALTEVEL.globalStop = true;
        startLogin();
        assertEquals(Arrays.asList("TALTEVEL.SetGlobalStop(FALSE)", "TALTEVEL.OnLoginDone(READY)"), UnityPlayer.messages);
        assertTrue(!TALTEVEL.isInit);
    }
}
