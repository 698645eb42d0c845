package com.dalviza.melribex.view;

import android.webkit.WebView;

/**
 * What a screen hosting a sign-in page in a MelribexWebView hears from it.
 */
public interface WebViewCallback {

    /**
     * The page is about to go to this URL; true when the screen handles it, false to let the web
     * view load it.
     */
    boolean onUrlChanged(String url);

    void onPageStarted(WebView webView);

    void onPageFinished(WebView webView);

    /**
     * A page load started (the progress indicator shows).
     */
    void onLoadStarted();

    /**
     * A page failed to load; error is the web view's error code.
     */
    void onAuthError(int error);
}
