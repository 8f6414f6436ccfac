/*
 * Bridges Unity to the video offer SDK through static methods, reporting back by message. Unity
 * starts the SDK, hands over targeting parameters and asks for availability, which arrives as a
 * true or false flag. Showing an ad lays a fresh full-screen container over the activity and
 * registers one lazily created instance as the SDK listener. That instance forwards each web event
 * to Unity and, on a close or error event, detaches itself and sends Close.
 */
package unity.pfads.com.brinobex;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import ru.brinobex.videooffer.BrinobexVideoOffer;
import ru.brinobex.videooffer.OnCloseListener;
import ru.brinobex.videooffer.RequestParams;
import ru.brinobex.videooffer.WebEventListener;
import ru.brinobex.videooffer.net.AvailableCallback;

/**
 * The static methods are the entry points called from Unity. Results go back by UnitySendMessage
 * to the BrinoBexController object.
 */
public class BrinoBexDelegate extends UnityPlayerActivity implements WebEventListener, OnCloseListener {
    /**
     * Created by getSharedApplication rather than by Android, and used only as the listener object
     * passed to the SDK.
     */
    private static BrinoBexDelegate _instance;
    /**
     * The container from the latest ShowAd, kept so the next call can remove it.
     */
    private static FrameLayout adContainer;
    /** Kept here, as the SDK holds the callback only weakly until the answer comes. */
    private static AvailableCallback availableCallback;

    private BrinoBexDelegate() {
    }

    public static BrinoBexDelegate getSharedApplication() {
        if (_instance == null) {
            _instance = new BrinoBexDelegate();
        }
        return _instance;
    }

    public static void Init() {
        Log.i("PF", "Free to pay Init");
        Log.i("PF", "unity.pfads.com.brinobex");
        BrinobexVideoOffer.init(UnityPlayer.currentActivity.getApplicationContext());
        Log.i("PF", "Free to pay Inited done");
    }

    public static void SetParams(String appId,
                                 String socialId,
                                 String uId,
                                 int age,
                                 String sex,
                                 String country,
                                 String city,
                                 boolean autoPlay) {


        Log.i("PF", "Free to pay Set Params");

        RequestParams requestParams = new RequestParams.Builder(UnityPlayer.currentActivity.getApplicationContext())
                .setAppId(appId)
                .setSocialId(socialId)
                .setUid(uId)
                .setAge(age)
                .setCountry(country)
                .setCity(city)
                .setSex(sex)
                .setAutoPlay(autoPlay)
                .build();

        // Hands the built parameters to the SDK singleton instead of returning them to Unity.
        BrinobexVideoOffer.getInstance().setRequestParams(requestParams);
    }

    public static void CheckAvailability() {
        Log.i("PF", "CheckAvailability");
        // Each call replaces the field, so only the latest check's callback stays referenced here.
        availableCallback = new AvailableCallback() {
            @Override
            public void onResult(boolean ready) {
                if (ready) {
                    Log.i("PF", "Free to pay video ready");
                } else {
                    Log.i("PF", "Free to pay video not available");
                }
                // The flag reaches Unity as the text true or false, for example ReadyFlagListener
                // receiving "true".
                UnityPlayer.UnitySendMessage("BrinoBexController", "ReadyFlagListener", String.valueOf(ready));
            }
        };

        BrinobexVideoOffer.getInstance().available(availableCallback);
    }

    public static void ShowAd() {
        // Views are created and attached here, which Android allows only on the UI thread, so the
        // work is posted there.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("PF", "Free to pay show ad");
                // Both listeners are set before showAd, so events from this ad reach onEvent and
                // onClose.
                BrinobexVideoOffer.getInstance().setWebEventListener(BrinoBexDelegate.getSharedApplication());
                BrinobexVideoOffer.getInstance().setOnCloseListener(BrinoBexDelegate.getSharedApplication());

                // A new full-screen container is placed over the activity content on every call,
                // once the previous call's container is removed.
                if (adContainer != null && adContainer.getParent() != null) {
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                }
                adContainer = new FrameLayout(UnityPlayer.currentActivity.getApplicationContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // addContentView lays the container over the existing content rather than
                // replacing it.
                UnityPlayer.currentActivity.addContentView(adContainer, layoutParams);
                BrinobexVideoOffer.getInstance().showAd(adContainer);
            }
        });
    }

    @Override
    public void onEvent(String event) {
        // The raw JSON string goes to Unity first, before it is parsed here.
        UnityPlayer.UnitySendMessage("BrinoBexController", "ShowAdListiner", event);
        Gson gson = new Gson();
        WebEvent webEvent = gson.fromJson(event, WebEvent.class);
        // Only a can-close or error event ends the ad: for example {"event":"onCanClose"} calls
        // onClose, which sends Close after the raw event.
        if (webEvent.event.equals(WebEvent.ON_CAN_CLOSE) || webEvent.event.equals(WebEvent.ON_ERROR)) {
            onClose();
        }
    }

    @Override
    public boolean onClose() {

        // Detaches both listeners; ShowAd sets them again for the next ad.
        BrinobexVideoOffer.getInstance().setWebEventListener(null);
        BrinobexVideoOffer.getInstance().setOnCloseListener(null);
        // Close arrives on the same Unity method as the raw events, so Unity must tell them apart
        // by their text.
        UnityPlayer.UnitySendMessage("BrinoBexController", "ShowAdListiner", "Close");
        return false;
    }
}
