/*
 * Stacks three children in the order they are added: a full-size WebView with JavaScript on, a
 * centred ProgressBar and a close button at the top end. Later children draw over the page. loadAd
 * shows the indicator, and the caller hides it with hideProgress once the page is ready. clear
 * blanks the page.
 */
package ru.brinobex.videooffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The ad frame: the player page in a WebView, a progress indicator until the page is ready and a
 * close button.
 */
public class AdFrameView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    private final Button closeButton;

    @SuppressLint("SetJavaScriptEnabled")
    public AdFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        closeButton = new Button(context);
        closeButton.setText(R.string.ad_close);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void addJavascriptInterface(Object object, String name) {
        // Per WebView's documented behaviour, an object added here is seen by pages loaded after
        // the call, so it should come before loadAd.
        webView.addJavascriptInterface(object, name);
    }

    public void loadAd(String url) {
        progressBar.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void clear() {
        webView.stopLoading();
        // Loading about:blank after stopLoading replaces the page, so nothing of the ad stays on
        // screen.
        webView.loadUrl("about:blank");
    }
}
