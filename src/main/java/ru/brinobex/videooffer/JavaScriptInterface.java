/*
 * Exposes mobilePerformAction to page scripts and forwards each call's string to one listener,
 * dropping it when none is set.
 */
package ru.brinobex.videooffer;

import android.webkit.JavascriptInterface;

class JavaScriptInterface {
    public static final String SCRIPT_LISTENER_NAME = "Mobile";
    private EventListener listener;

    public JavaScriptInterface(EventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void mobilePerformAction(String data) {
        if( listener != null) {
            listener.onEvent(data);
        }
    }

    interface EventListener {
        void onEvent(String data);
    }
}
