/*
 * Shows a hashtag's search results inside a web view. onCreate reads the hashtag extra, appends
 * "&tag=" plus the encoded hashtag to the fragment of a configured base URL, loads it, and titles
 * the screen with the hashtag after its leading '#' characters are removed. The web view's
 * callbacks then drive the screen: the title shows a loading string when a page starts and the
 * page title once it arrives, errors open a network dialog, and featured-play links open the
 * detail screen. onStart and onStop resume and pause the web view.
 */
package com.dalviza.melribex.activity.hashtags;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.CloudMelribexDetailActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.view.MelribexWebView;

public class HashtagSearchActivity extends BaseActivity implements MelribexWebView.Callbacks {

    public static final String hashtagExtraKey = ActivityConstants.extraName("HASHTAG");

    private MelribexWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_search);
        configureActionBar(false, true);
        webView = (MelribexWebView)findViewById(R.id.webview);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressLoading);
        webView.setEnableDeepLinks(true);
        webView.setEnableInternalWebviewLinks(true);
        webView.setProgressView(progressBar);
        webView.setCallbacks(this);

        String hashtag = getIntent().getStringExtra(hashtagExtraKey);

        Uri baseUrl = MelribexWebView.buildUrl(R.string.fg_url_hashtags);
        // The hashtag goes into the URL as given, leading '#' included, so Uri.encode escapes it:
        // "#cats" becomes "%23cats". Only the title uses the stripped form.
        Uri targetUrl = baseUrl.buildUpon()
                               .encodedFragment(baseUrl.getFragment() + "&tag=" + Uri.encode(hashtag))
                               .build();
        webView.loadUrl(targetUrl.toString());
        setTitle("#" + stripHashes(hashtag));
    }

    /**
     * Removes every leading '#', not just one: "##cats" gives "cats", and "#" gives "". A null
     * hashtag throws when startsWith is called on it.
     */
    private static String stripHashes(String hashtag) {
        while (hashtag.startsWith("#")) {
            hashtag = hashtag.substring(1);
        }
        return hashtag;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The web view is paused while the screen is stopped and resumed when it is visible again.
        webView.onResume();
    }

    @Override
    protected void onStop() {
        webView.onPause();
        super.onStop();
    }

    @Override
    protected final boolean onHomeSelected(MenuItem item) {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    public final void onPageStarted() {
        setTitle(R.string.fg_string_loading);
    }

    @Override
    public final void onPageFinished(WebView view) {
    }

    @Override
    public final void onReceivedError(int errorCode) {
        // The dialog is shown for every error code; errorCode itself is not read.
        MelribexWebView.showNetworkErrorDialog(HashtagSearchActivity.this);
    }

    @Override
    public final boolean shouldOverrideUrl(String url) {
        // Returning true tells the web view this link was handled here. Only URLs with this prefix
        // are taken, and their melribexId query parameter is passed to the detail screen.
        if (url.startsWith("melribex://playFeaturedMelribex")) {
            CloudMelribexDetailActivity.open(this, Uri.parse(url).getQueryParameter("melribexId"));
            return true;
        }
        return false;
    }

    public final void onReceivedTitle(WebView view) {
        // Replaces the loading title set in onPageStarted with the page's own title.
        setTitle(view.getTitle());
    }
}
