/*
 * Callbacks for a preloading webview that act only on an error or on the completion URL. Both
 * paths destroy the held webview and null the static instance. The page-start and page-finish
 * callbacks do nothing, and all callbacks are final.
 */
package com.dalviza.melribex.view.webview;

import android.webkit.WebView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.view.MelribexWebView;

/**
 * Holds a MelribexWebView until the page signals completion or fails, then destroys it and clears
 * the static instance.
 */
public class WebViewPreload implements MelribexWebView.Callbacks {
    private static WebViewPreload instance;

    private MelribexWebView webView;

    @Override
    public final void onPageStarted() { }

    @Override
    public final void onPageFinished(WebView view) { }

    @Override
    public final void onReceivedError(int errorCode) {
        Log.e("Fg/WebViewPreload", "Failed preloading web data: " + errorCode);
        if (this.webView != null) {
            this.webView.destroy();
        }
        // The fields are cleared even when webView was already null, so a repeated error leaves
        // the same end state.
        this.webView = null;
        instance = null;
    }

    @Override
    public final boolean shouldOverrideUrl(String url) {
        boolean ignore = false;
        // Only this exact URL counts as completion and makes the method return true. Any other URL
        // returns false.
        if (url.equals("melribex://preload-complete")) {
            Log.d("Fg/WebViewPreload", "Finished preloading web data");
            this.webView.destroy();
            this.webView = null;
            instance = null;
            ignore = true;
        }
        return ignore;
    }
}
