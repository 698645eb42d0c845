/*
 * Shows one URL, taken from the launching intent's data, in a MelribexWebView inside the base
 * toolbar layout. onCreate normalizes the URL, picks where the title comes from using the intent
 * extras, and registers this activity as the view's callbacks. The view then reports page start,
 * page finish, errors and URL decisions back through the four callback methods at the end. URL
 * decisions go to the DeepLinkManager.
 */
package com.dalviza.melribex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.view.MelribexWebView;

import java.util.Locale;

public class BasicWebViewActivity extends BaseActivity implements MelribexWebView.Callbacks {

    private MelribexWebView webView;
    private DeepLinkManager  deepLinkManager;
    /// Title shown when the page's document title is not used
    private String customTitle;
    /// Whether to use the web view page's doc title instead of the custom title provided by the extra
    private boolean useDocTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        setContentView(R.layout.activity_web_view);

        configureActionBar(false, true);

        deepLinkManager = DeepLinkManager.getInstance();

        webView = (MelribexWebView) findViewById(R.id.webView);
        final ProgressBar spinner = ProgressBar.class.cast(findViewById(R.id.progressLoading));

        String url = intent.getDataString();

        if (!url.toLowerCase(Locale.US).startsWith("http")) {
            url = "http://" + url;
        }

        // With no extra, the page's document title replaces customTitle once a page finishes.
        useDocTitle = getIntent().getBooleanExtra("use_doc_title", true);
        customTitle = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : getString(R.string.fg_title_activity_web_view);
        setTitle(customTitle);

        webView.setEnableDeepLinks(false);
        webView.setEnableInternalWebviewLinks(false);
        webView.setProgressView(spinner);
        webView.setCallbacks(this);
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.customLoading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        webView.customLoading = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Set before super so that the result is in place when the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onPageStarted() {
        setTitle(R.string.fg_string_loading);
    }

    @Override
    public final void onPageFinished(WebView view) {
        setTitle(useDocTitle ? view.getTitle() : customTitle);
    }

    @Override
    public final void onReceivedError(int i) {
        MelribexWebView.showNetworkErrorDialog(this);
    }

    @Override
    public final boolean shouldOverrideUrl(String url) {
        // The value DeepLinkManager.handleUri returns is passed back to the view unchanged.
        return deepLinkManager.handleUri(this, Uri.parse(url));
    }
}
