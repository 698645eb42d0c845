/*
 * Runs the Twitter OAuth sign-in inside an embedded web view and reports the outcome to the caller
 * through the activity result. onCreate wipes cookies and any stored Twitter credentials, then
 * asks TwitterClient for a request token. When the token arrives, the authorization page is loaded
 * on the UI thread through webView.post. When the web view reaches a URL holding oauth_verifier,
 * shouldOverrideUrl trades the saved request token and verifier for an access token, stores it in
 * Prefs and finishes with RESULT_OK. A failed request, a page load error, a back press or
 * dismissing the error dialog ends with RESULT_CANCELED and cleared credentials.
 */
package com.dalviza.melribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.tw.TwitterClient;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.MelribexWebView;

import java.util.concurrent.atomic.AtomicReference;

import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAuthActivity extends BaseActivity implements MelribexWebView.Callbacks {

    private MelribexWebView webView;
    private ProgressBar progressBar;
    /**
     * Empty until gotOAuthRequestToken fills it from the TwitterClient callback; shouldOverrideUrl
     * reads it later, from the web view callback, to complete the exchange.
     */
    private AtomicReference<RequestToken> requestToken;
    /**
     * Taken from the launching intent and only handed back unchanged in the RESULT_OK intent.
     */
    private String shareText;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_auth);

        configureActionBar(false, true);

        shareText = getIntent().getStringExtra("SHARE_TEXT");

        // The sign-in page starts with no cookies from earlier web sessions.
        CookieManager.getInstance().removeAllCookie();
        webView = (MelribexWebView) findViewById(R.id.authWebView);
        progressBar = ProgressBar.class.cast(findViewById(R.id.progressLoading));
        requestToken = new AtomicReference<RequestToken>();

        // Credentials are cleared up front, so an abandoned or failed run leaves none stored.
        Prefs.clearTwitterCredentials();
        webView.setEnableDeepLinks(false);
        webView.setEnableInternalWebviewLinks(false);
        webView.setProgressView(progressBar);
        webView.setCallbacks(this);

        progressBar.setVisibility(View.VISIBLE);

        // Both callbacks post their UI work to the web view, so the dialog and page load happen on
        // the UI thread whatever thread the callback runs on.
        TwitterClient.startOAuthRequest("http://www.melribex.com", new TwitterAdapter() {
                    @Override
                    public void onException(final TwitterException e, final TwitterMethod method) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                showAuthError();
                            }
                        });
                    }

                    @Override
                    public void gotOAuthRequestToken(final RequestToken token) {

                        requestToken.set(token);

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(token.getAuthorizationURL());
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // customLoading is cleared on start and set on stop, so it is true only while the activity
        // is stopped.
        webView.customLoading = false;
    }

    @Override
    protected void onStop() {
        webView.customLoading = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        Prefs.clearTwitterCredentials();
        super.onBackPressed();
    }

    /**
     * Does nothing when Dialogs.isActivityUsable rejects the activity. The dialog cannot be
     * cancelled, so OK is the only way out, and it clears credentials and finishes with
     * RESULT_CANCELED.
     */
    protected final void showAuthError() {
        if (Dialogs.isActivityUsable(this)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.fg_string_service_authentication_error, getString(R.string.fg_string_twitter))).
                    setCancelable(false).
                    setPositiveButton(R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            Prefs.clearTwitterCredentials();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public final void onPageStarted() {
    }

    @Override
    public final void onPageFinished(final WebView view) {
    }

    /**
     * The error code is not inspected; every load error ends in the same dialog.
     */
    @Override
    public final void onReceivedError(final int errorCode) {
        showAuthError();
    }

    @Override
    public final boolean shouldOverrideUrl (final String url) {
        // Only URLs containing oauth_verifier are taken over; all others return false and load
        // normally.
        boolean override = false;
        if (url.contains("oauth_verifier")) {
            // The verifier is read from the query string, e.g. a URL ending in
            // "?oauth_token=a&oauth_verifier=b" yields "b".
            String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
            progressBar.setVisibility(View.VISIBLE);
            TwitterClient.completeOAuth(requestToken.get(), oauthVerifier, new TwitterAdapter() {
                        @Override
                        public void gotOAuthAccessToken(final AccessToken token) {
                            // The numeric user id is turned into text by concatenation, e.g. 12345
                            // becomes "12345".
                            final String userId = token.getUserId() + "";
                            final String accessToken = token.getToken();
                            final String accessSecret = token.getTokenSecret();
                            final String screenName = token.getScreenName();

                            // Credentials are stored before finishing is posted, so they are
                            // already in Prefs when the caller gets RESULT_OK.
                            Prefs.saveTwitterCredentials(accessToken, accessSecret, userId, screenName);

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Intent preShareIntent = new Intent();
                                    // Returned under the same SHARE_TEXT key the caller used; it
                                    // is null if the caller supplied none.
                                    preShareIntent.putExtra("SHARE_TEXT", shareText);
                                    setResult(Activity.RESULT_OK, preShareIntent);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onException(final TwitterException e, final TwitterMethod method) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAuthError();
                                }
                            });
                        }
                    }

            );
            override = true;
        }

        return override;
    }
}
