/*
 * Shows a server-supplied video ad inside a view group the caller owns. init creates the single
 * shared instance, and getInstance throws until init has run. available asks the server and keeps
 * the answer, and showAd throws unless that answer reported a video. showAd inflates the ad frame,
 * loads the player URL and attaches a JavaScript bridge whose page events can hide the frame or
 * its progress indicator. Each event is also forwarded to an optional WebEventListener, and the
 * availability callback and parent view are held only weakly.
 */
package ru.brinobex.videooffer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.brinobex.videooffer.net.NetProvider;
import ru.brinobex.videooffer.net.model.Available;

public class BrinobexVideoOffer {
    /**
     * Each init replaces this, so parameters and listeners set on an earlier instance no longer
     * apply.
     */
    private static BrinobexVideoOffer instance;
    private NetProvider netProvider;
    private LayoutInflater layoutInflater;
    private OnCloseListener onCloseListener;
    /**
     * Null until a successful availability call; a failed call leaves the previous answer in
     * place.
     */
    private Available available;
    private WeakReference<ru.brinobex.videooffer.net.AvailableCallback> availableListenerReference;
    private WeakReference<ViewGroup> parentReference;
    private WebEventListener webEventListener;

    private BrinobexVideoOffer(Context context, RequestParams params) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        netProvider = new NetProvider(params);
    }

    public static void init(Context context) {
        init(context, new RequestParams());
    }

    public static void init(Context context, RequestParams params) {
        instance = new BrinobexVideoOffer(context, params);
    }

    public static BrinobexVideoOffer getInstance() {
        if (instance == null) {
            throw new RuntimeException(ExceptionStrings.NOT_INITIALIZATION);
        }

        return instance;
    }

    public RequestParams getRequestParams() {
        return netProvider.getRequestParams();
    }

    public void setRequestParams(RequestParams requestParams) {
        netProvider.setRequestParams(requestParams);
    }

    public void setWebEventListener(WebEventListener webEventListener) {
        this.webEventListener = webEventListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void available(ru.brinobex.videooffer.net.AvailableCallback callback) {
        // Held weakly, so the caller must keep its own reference until the result arrives, or the
        // result is dropped without notice.
        availableListenerReference = new WeakReference<>(callback);
        netProvider.available(new AvailableCallback());
    }

    public void showAd(final ViewGroup parent) throws RuntimeException {
        // Throws NOT_AVAILABLE when no successful answer exists yet or the server reported no
        // video.
        if (available != null && available.videoAvailable) {
            layoutInflater.inflate(R.layout.ad_frame, parent, true);

            AdFrameView adFrame = parent.findViewById(R.id.ad_frame_view);
            JavaScriptInterface jsInterface = new JavaScriptInterface(new JavaScriptInterfaceEventListener());

            // Page scripts reach the bridge under the name Mobile, and their calls go to the
            // listener created above.
            adFrame.addJavascriptInterface(jsInterface, JavaScriptInterface.SCRIPT_LISTENER_NAME);
            adFrame.loadAd(available.playerURL);
            adFrame.setOnCloseListener(new CloseListener());

            // hideAd and onIFrameReady use this to find the frame again by id.
            parentReference = new WeakReference<>(parent);
        } else {
            throw new RuntimeException(ExceptionStrings.NOT_AVAILABLE);
        }
    }

    public void hideAd() {

        // The work is posted because hideAd is also reached from page events, which a WebView
        // delivers off the UI thread, and views may only change on the UI thread; if the frame is
        // already gone, nothing happens.
        final ViewGroup parent = parentReference.get();
        if (parent != null) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    AdFrameView adFrame = parent.findViewById(R.id.ad_frame_view);
                    if (adFrame != null) {
                        adFrame.clear();
                        parent.removeView(adFrame);
                    }
                }
            });
        }
    }

    private void onCanClose() {
        hideAd();
    }

    private void onError() {
        hideAd();
    }

    private void onIFrameReady() {
        final ViewGroup parent = parentReference.get();
        if (parent != null) {
            // Posted for the same reason as in hideAd: the page's events arrive off the UI thread.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    AdFrameView adFrame = parent.findViewById(R.id.ad_frame_view);
                    if (adFrame != null) {
                        adFrame.hideProgress();
                    }
                }
            });
        }
    }

    private class AvailableCallback implements Callback<Available> {

        @Override
        public void success(Available available, Response response) {
            // Stored for showAd before the flag is reported; any network or parse failure reports
            // false instead.
            BrinobexVideoOffer.this.available = available;
            deliverResult(available.videoAvailable);
        }

        @Override
        public void failure(RetrofitError error) {
            deliverResult(false);
        }

        private void deliverResult(boolean available) {
            ru.brinobex.videooffer.net.AvailableCallback availableCallback = availableListenerReference.get();
            if (availableCallback != null) {
                availableCallback.onResult(available);
            }
        }
    }

    private class CloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returning true from the listener keeps the ad shown, while false or no listener
            // hides it.
            if (onCloseListener == null || !onCloseListener.onClose()) {
                hideAd();
            }
        }
    }

    private class JavaScriptInterfaceEventListener implements JavaScriptInterface.EventListener {
        private static final String EVENT_NAME_ON_CAN_CLOSE = "onCanClose";
        private static final String EVENT_NAME_ON_I_FRAME_READY = "onIFrameReady";
        private static final String EVENT_NAME_ON_ERROR = "onError";
        private Gson gson;

        public JavaScriptInterfaceEventListener() {
            this.gson = new Gson();
        }

        @Override
        public void onEvent(String data) {

            // Data such as {"event":"onCanClose"} hides the frame, as does onError; onIFrameReady
            // hides the progress indicator, and other names run no built-in action.
            JavaScripEvent scripEvent = gson.fromJson(data, JavaScripEvent.class);
            switch (scripEvent.event) {
                case EVENT_NAME_ON_CAN_CLOSE:
                    BrinobexVideoOffer.this.onCanClose();
                    break;
                case EVENT_NAME_ON_I_FRAME_READY:
                    BrinobexVideoOffer.this.onIFrameReady();
                    break;
                case EVENT_NAME_ON_ERROR:
                    BrinobexVideoOffer.this.onError();
                    break;
            }

            // Every event reaches the outside listener after built-in handling, unknown names
            // included.
            if (BrinobexVideoOffer.this.webEventListener != null) {
                BrinobexVideoOffer.this.webEventListener.onEvent(data);
            }
        }
    }
}
