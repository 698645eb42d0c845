/*
 * A WebView with JavaScript, DOM storage, an app cache and one internal WebViewClient, which
 * reports page events to a swappable Callbacks object. Loads go through loadUrl, which records the
 * URL and resets the retry state. On the first load error the client reloads that URL with
 * cache-first mode, and reports the error only if that attempt also fails. Link clicks may start
 * an email intent, go to the caller's callback, the in-app link manager or the deep-link manager,
 * or load in place. With customLoading set, only page starts are reported and every URL load is
 * taken over. A static helper builds page URLs from a string resource, with locale, app version,
 * optional access token and test groups.
 */
package com.dalviza.melribex.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalviza.melribex.Config;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.main.WebViewLinkManager;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A WebView extension that sets some useful properties, and also
 * provides callbacks for some events.
 */
public class MelribexWebView extends WebView {
    private DeepLinkManager deepLinkManager;
    private WebViewLinkManager webViewLinkManager;

    /** Whether to enable deep linking */
    private boolean enableDeepLinks = true;

    /**
     * Off by default, so the in-app link manager is only asked about URLs after a caller turns
     * this on.
     */
    private boolean enableInternalWebviewLinks = false;

    /** Optional progress indicator */
    private View progressView;

    /** Last URL - remembered for retries */
    private String lastUrl;

    /**
     * When true, only the page start is reported to the callbacks
     * and all URL loading is overridden.
     */
    public boolean customLoading = false;

    /** Internal use flag to attempt with use-cache on first failed attempt */
    private boolean useCacheOnRetry = true;

    /** Custom callbacks */
    public Callbacks callbacks = DEFAULT_CALLBACKS;

    public interface Callbacks {
        /** Initialize when the page starts loading - NOTE only called if customLoading = true */
        void onPageStarted();
        /** Finalize when the page has finished loading */
        void onPageFinished(WebView view);
        /** Handle an error */
        void onReceivedError(int errorCode);
        /** Intercept to handle special links */
        boolean shouldOverrideUrl(String url);
    }

    /**
     * Every method does nothing, and shouldOverrideUrl returns false, so links fall through to the
     * client's own handling until callbacks are replaced.
     */
    private static Callbacks DEFAULT_CALLBACKS = new Callbacks() {

        @Override
        public void onPageStarted() {

        }

        @Override
        public void onPageFinished(WebView webView) {

        }

        @Override
        public void onReceivedError(int errorCode) {

        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }

    };

    public MelribexWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(21)
    public MelribexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // In the layout editor no settings, managers or client are set up.
        if (!isInEditMode()) {
            // Set some defaults to enable offline access, etc.
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            // Setup the app cache so we can reduce data usage...
            settings.setAppCachePath(Storage.getCacheDirFor("webviews").toString());
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Block insecure scripts in secure pages for LOLLIPOP and above, as a browser does
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Don't save form data
            settings.setSaveFormData(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets page media start without a user gesture.
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            // Enable web debugging in the development store
            if (Config.currentStore == Config.AppStore.DEV && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d("Fg/MelribexWebView", "Enabling web debugging in dev builder");
                // This static switch turns on remote debugging for every WebView in the process,
                // not just this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // The client field is already set here because field initialisers run before the
            // constructor body. It is installed through super because this class's
            // setWebViewClient throws.
            deepLinkManager = DeepLinkManager.getInstance();
            webViewLinkManager = new WebViewLinkManager(this);

            // Set up a WebViewClient
            super.setWebViewClient(webViewClient);
        }
    }

    /**
     * Set a progress view, which will be shown when loading resources
     * and hidden when done.
     */
    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Hands this view's page events to a sign-in screen: each URL the page goes to (the screen may
     * take it over), started and finished pages, and load errors.
     */
    public void setCallback(final WebViewCallback callback) {
        setCallbacks(new Callbacks() {
            @Override
            public void onPageStarted() {
                // Runs only when customLoading is true, since the client reports page starts in
                // that mode only.
                callback.onLoadStarted();
                callback.onPageStarted(MelribexWebView.this);
            }

            @Override
            public void onPageFinished(WebView view) {
                callback.onPageFinished(view);
            }

            @Override
            public void onReceivedError(int errorCode) {
                callback.onAuthError(errorCode);
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                return callback.onUrlChanged(url);
            }
        });
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // A new load returns to the default cache mode and allows one cache-first retry if it
        // fails.
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        useCacheOnRetry = true;
        super.loadUrl(url, additionalHttpHeaders);
        // Stored so that onReceivedError can reload the same URL.
        this.lastUrl = url;
    }

    @Override
    public void loadUrl(String url) {
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        useCacheOnRetry = true;
        super.loadUrl(url);
        this.lastUrl = url;
    }

    @Override
    public void destroy() {
        // Child views are removed before the WebView is torn down.
        removeAllViews();
        super.destroy();
    }

    public void setEnableDeepLinks(boolean enableDeepLinks) {
        this.enableDeepLinks = enableDeepLinks;
    }

    public void setEnableInternalWebviewLinks(boolean enableInternalWebviewLinks) {
        this.enableInternalWebviewLinks = enableInternalWebviewLinks;
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Replacing the client would bypass the retry, progress and link handling, so any call
        // fails and callers must use setCallbacks.
        throw new IllegalStateException("Use setCallbacks() instead!");
    }

    private WebViewClient webViewClient = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The optional progress view is shown on every page start and hidden on finish or
            // error, whatever the loading mode.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }

            if (customLoading)
                callbacks.onPageStarted();
        }

        public void onPageFinished(WebView view, String url) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            // In custom loading mode, finishes and errors are not reported, and no retry is tried.
            if (!customLoading) {
                callbacks.onPageFinished(view);
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            if (!customLoading) {
                // On the first go, attempt with the existing cache
                if (useCacheOnRetry) {
                    // First failure: the same URL is loaded again, preferring cached content; if
                    // nothing is cached the network is used.
                    MelribexWebView.this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    useCacheOnRetry = false;
                    // Calls super.loadUrl, not the override, so useCacheOnRetry stays false and a
                    // second failure reaches the else branch.
                    MelribexWebView.super.loadUrl(lastUrl);
                } else {
                    // Second failure: the defaults are restored for the next load, and only then
                    // is the error code given to the callbacks.
                    MelribexWebView.this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    useCacheOnRetry = true;
                    callbacks.onReceivedError(errorCode);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // In custom loading mode, no branch runs and every URL is taken over by returning
            // true.
            if (!customLoading) {
                Uri uri = Uri.parse(url);
                // A mailto link starts an email compose intent with the parsed recipients,
                // subject, body and CC, and the page itself does not go anywhere.
                if (uri.getScheme() != null && uri.getScheme().toLowerCase(Locale.US).equals("mailto")) {
                    MailTo mt = MailTo.parse(url);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, toAddressArray(mt.getTo()));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    emailIntent.putExtra(Intent.EXTRA_CC, toAddressArray(mt.getCc()));
                    emailIntent.setType("message/rfc822");
                    // Started from the application context, not from the view's own context.
                    Activities.startActivity(MelribexApplication.getAppContext(), emailIntent);
                } else if (!callbacks.shouldOverrideUrl(url)) {

                    // Handlers are tried in order: the in-app link manager if enabled, then deep
                    // links if enabled and the view sits in a FragmentActivity, then a plain load.
                    // The first that matches returns its own result.
                    if (enableInternalWebviewLinks && webViewLinkManager.matchesUri(uri)) {
                        return webViewLinkManager.handleUri(getContext(), uri);
                    } else if (enableDeepLinks && FragmentActivity.class.isInstance(getContext()) && deepLinkManager.isSupportedUri(uri)) {
                        return deepLinkManager.handleUri(
                                FragmentActivity.class.cast(getContext())
                                , uri);
                    } else {
                        // Goes through this class's loadUrl, which resets the retry state and
                        // lastUrl for the new page before returning false.
                        view.loadUrl(url);
                        return false;
                    }
                }
            }

            // Reached for mailto links, for URLs the callbacks took over, and for everything in
            // custom loading mode.
            return true;
        }

    };

    /**
     * Splits a comma-separated recipient list and trims each part: "x, y" gives {"x", "y"}; null
     * or empty gives an empty array.
     */
    private static String[] toAddressArray(String addresses) {
        if (TextUtils.isEmpty(addresses)) {
            return new String[0];
        }
        String[] parts = addresses.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Shows a non-cancelable network error alert with an OK button, but only when
     * Dialogs.isActivityUsable accepts the activity.
     */
    public static void showNetworkErrorDialog(FragmentActivity activity) {
        if (Dialogs.isActivityUsable(activity)) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.fg_string_error_network)
                .setCancelable(false)
                .setPositiveButton(R.string.fg_string_ok, null)
                .show();
        }
    }

    /**
     * Builds the URL/URI for a given web view resource.
     */
    public static Uri buildUrl(int resId) {
        // Always empty here, so the map built below holds only the common arguments.
        Map<String, String> params = Collections.emptyMap();
        Context ctx = MelribexApplication.getAppContext();
        String uri = ctx.getResources().getString(resId);
        // Leading slashes are stripped so appendPath does not make an empty segment: "//help"
        // becomes "help".
        while (uri.startsWith("/")) {
            uri = uri.substring(1);
        }

        // Get built arguments
        Map<String, String> built = new HashMap<>();
        if (params != null) {
            built.putAll(params);
        }

        // Build the common arguments
        built.put("locale", Locale.getDefault().toString());
        // The common arguments go into the URL fragment, not the query. Only the locale is also
        // added as a query parameter.
        built.put("appVersionName", Android.getVersionName());
        built.put("appVersion", Integer.toString(Android.getVersionCode()));
        if (AuthApi.isLoggedIn()) {
            // The access token goes into the fragment only while a user is logged in.
            built.put("accessToken", Prefs.getFgAccessToken());
        }
        String testGroups = ABTest.getTestNames();
        if (!TextUtils.isEmpty(testGroups)) {
            built.put("testGroups", testGroups);
        }

        // Build the fragment part of the URL
        StringBuilder arguments = new StringBuilder();
        // Keys and values are URI-encoded and joined with "&". HashMap gives no fixed order, so
        // the order of the pairs can vary.
        for (Map.Entry<String, String> entry : built.entrySet()) {
            if (arguments.length() > 0) {
                arguments.append("&");
            }
            arguments.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
        }

        // The result is base URL + "/" + resource path + "?locale=…" + "#" + encoded arguments,
        // with the base read from Prefs on each call.
        return Uri.parse(Prefs.getWebviewBaseUrl())
                .buildUpon()
                .appendPath(uri)
                .appendQueryParameter("locale", Locale.getDefault().toString())
                .fragment(arguments.toString())
                .build();
    }
}
