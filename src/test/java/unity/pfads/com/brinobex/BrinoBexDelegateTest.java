/*
 * Drives the BrinoBex video-offer delegate inside a launched Unity host activity and checks the
 * frame it adds, the WebView page in that frame, and the messages it sends to Unity. Each test
 * starts from Unity.start and Init. showAd reaches the player only after the availability check
 * has sent the ready flag. Page events are played by calling the page's Mobile JavaScript
 * interface from a separate thread, then running the main looper so that the view changes posted
 * from that call take effect.
 */
package unity.pfads.com.brinobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import ru.brinobex.videooffer.AdFrameView;
import ru.brinobex.videooffer.BrinobexVideoOffer;
import ru.brinobex.videooffer.R;
import support.Unity;
import unity.pfplugins.com.activitybridge.ActivityBridge;

@RunWith(RobolectricTestRunner.class)
public class BrinoBexDelegateTest {
    /**
     * Message sent once CheckAvailability has found a player; ShowAd is called only after it
     * arrives.
     */
    private static final String READY = "BrinoBexController.ReadyFlagListener(true)";
    private ActivityBridge activity;

    @Before
    public void setUp() throws Exception {
        activity = Unity.start();
        BrinoBexDelegate.Init();
    }

    /**
     * Looks the frame up by id in the decor view on each call, so it returns null once the frame
     * has been removed.
     */
    private AdFrameView frame() {
        return activity.getWindow().getDecorView().findViewById(R.id.ad_frame_view);
    }

    private void showAd() {
        // The first three arguments come back as app_id, social_id and uid in the player URL
        // checked below.
        BrinoBexDelegate.SetParams("7001", "ok", "570001", 25, "m", "RU", "Moscow", true);
        BrinoBexDelegate.CheckAvailability();
        // ShowAd throws "Not available video player!" unless the ready flag true has been sent
        // first, as showAdBeforeAPositiveCheckFails shows.
        Unity.awaitMessage(READY);
        BrinoBexDelegate.ShowAd();
    }

    /** The ad page calls window.Mobile.mobilePerformAction(json), on the WebView's own thread. */
    private void pageCalls(String json) throws Exception {
        WebView page = (WebView) frame().getChildAt(0);
        Object mobile = shadowOf(page).getJavascriptInterface("Mobile");
        // The interface object's class need not be public, so its method is found by reflection
        // and made accessible before it is invoked.
        Method perform = mobile.getClass().getMethod("mobilePerformAction", String.class);
        perform.setAccessible(true);
        // The call runs on a thread of its own, like a real page bridge call, and get blocks until
        // it ends, rethrowing any failure wrapped in ExecutionException.
        FutureTask<Object> call = new FutureTask<>(() -> perform.invoke(mobile, json));
        new Thread(call).start();
        call.get();
    }

    /**
     * Runs the main looper after the call, so UI work posted from the bridge thread is done before
     * the test reads the views.
     */
    private void pageEvent(String json) throws Exception {
        pageCalls(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setParamsNeedsEveryField() {
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> BrinoBexDelegate.SetParams("7001", "ok", "570001", -1, "m", "RU", "Moscow", true));
        assertEquals("Undefined some request parameters!", missing.getMessage());
        BrinoBexDelegate.SetParams("7001", "ok", "570001", 25, "m", "RU", "Moscow", true);
        // The int age is kept as the string "25".
        assertEquals("25", BrinobexVideoOffer.getInstance().getRequestParams().getAge());
    }

    @Test
    public void setParamsWithNoActiveNetworkLeavesTheConnectionTypeOut() {
        // With no active network info, no connection type can be read.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BrinoBexDelegate.SetParams("7001", "ok", "570001", 25, "m", "RU", "Moscow", true);
        assertNull(BrinobexVideoOffer.getInstance().getRequestParams().getConnectionType());
    }

    @Test
    public void availabilityFollowsTheParameters() {
        // No parameters have been set in this test yet, so the first check is expected to answer
        // false.
        BrinoBexDelegate.CheckAvailability();
        System.gc(); // the runtime may collect at any time while the request runs
        Unity.awaitMessage("BrinoBexController.ReadyFlagListener(false)");
        BrinoBexDelegate.SetParams("7001", "ok", "570001", 25, "m", "RU", "Moscow", false);
        BrinoBexDelegate.CheckAvailability();
        Unity.awaitMessage(READY);
    }

    @Test
    public void showAdLoadsThePlayerAndForwardsPageEventsUntilItCanClose() throws Exception {
        showAd();
        WebView page = (WebView) frame().getChildAt(0);
        assertEquals("https://video.offers.example/player.html?social_id=ok&app_id=7001&uid=570001",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, frame().getChildAt(1).getVisibility());

        pageCalls("{\"event\":\"onIFrameReady\"}");
        // Right after the bridge call, child 1 is still visible; it is hidden only once the main
        // looper runs.
        assertEquals("views change on the UI thread only", View.VISIBLE, frame().getChildAt(1).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, frame().getChildAt(1).getVisibility());
        pageEvent("{\"event\":\"onPlayComplete\"}");
        // onPlayComplete is forwarded to Unity but leaves the frame in place; only onCanClose
        // removes it.
        assertNotNull(frame());
        pageEvent("{\"event\":\"onCanClose\"}");

        assertNull(frame());
        // Closing loads about:blank into the same WebView.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        assertTrue(Unity.messages().containsAll(java.util.Arrays.asList(
                "BrinoBexController.ShowAdListiner({\"event\":\"onPlayComplete\"})",
                "BrinoBexController.ShowAdListiner({\"event\":\"onCanClose\"})",
                "BrinoBexController.ShowAdListiner(Close)")));
    }

    @Test
    public void showAdBeforeAPositiveCheckFails() {
        RuntimeException notAvailable = assertThrows(RuntimeException.class, BrinoBexDelegate::ShowAd);
        assertEquals("Not available video player!", notAvailable.getMessage());
    }

    @Test
    public void pageErrorHidesTheFrame() throws Exception {
        showAd();
        pageEvent("{\"event\":\"onError\"}");
        assertNull(frame());
        assertEquals("BrinoBexController.ShowAdListiner(Close)", Unity.messages().get(Unity.messages().size() - 1));
    }

    @Test
    public void closeButtonHidesTheFrameUnlessTheListenerKeepsIt() {
        showAd();
        // A close listener returning true keeps the frame open after a click.
        BrinobexVideoOffer.getInstance().setOnCloseListener(() -> true);
        Button close = (Button) frame().getChildAt(2);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(frame());

        // With the delegate's shared object as listener, the click removes the frame and sends
        // Close.
        BrinobexVideoOffer.getInstance().setOnCloseListener(BrinoBexDelegate.getSharedApplication());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(frame());
        assertTrue(Unity.messages().contains("BrinoBexController.ShowAdListiner(Close)"));
    }
}
