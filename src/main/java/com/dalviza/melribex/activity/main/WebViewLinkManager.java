package com.dalviza.melribex.activity.main;

import android.content.UriMatcher;
import android.net.Uri;

import com.dalviza.melribex.view.MelribexWebView;

public class WebViewLinkManager {

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("webview", "doneLoading", 1);
        uriMatcher.addURI("webview", "scheduleNotification", 2);
    }

    public MelribexWebView webView;

    public WebViewLinkManager(MelribexWebView webView) {
        this.webView = webView;
    }

    public static boolean matchesUri(Uri uri) {
        return uriMatcher.match(uri) != UriMatcher.NO_MATCH;
    }
}
