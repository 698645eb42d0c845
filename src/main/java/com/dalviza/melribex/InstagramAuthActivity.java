/*
 * Runs the Instagram login inside a web view and takes the access token from the redirect URL.
 * onCreate clears cookies, turns off zoom and caching, and loads the authorization URL. The web
 * view then reports each URL change to onUrlChanged. A URL that carries the token stores it,
 * notifies the Instagram client and the repository, and finishes with RESULT_OK. Other pages
 * outside the authorize and login paths either restart the login after an error redirect or open
 * outside the app.
 */
package com.dalviza.melribex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalviza.melribex.api.request.InstagramAccessRequest;
import com.dalviza.melribex.data.MelribexRepository;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.instagram.InstagramClient;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.MelribexWebView;
import com.dalviza.melribex.view.WebViewCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramAuthActivity extends BaseActivity implements WebViewCallback
{
    /**
     * matcher.find searches the whole URL, case-insensitively, so the token fragment can follow
     * any redirect address. Group 1 is the token text.
     */
    private static final Pattern ACCESS_TOKEN_PATTERN =
            Pattern.compile("#access_token=([A-z0-9\\.]+)", Pattern.CASE_INSENSITIVE);

    private InstagramClient instagramClient = MelribexApplication.getInstance().getInstagramClient();
    private MelribexWebView webView;

    private MelribexRepository socialService = MelribexApplication.getInstance().getMelribexRepository();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_auth);

        configureActionBar(ActionBarSubtitle.SECONDARY, ActionBarTitle.PRIMARY);

        this.webView = (MelribexWebView) this.findViewById(R.id.authWebView);

        // Set up the WebView and its loading indicator
        ProgressBar progressLoading =
                ProgressBar.class.cast(findViewById(R.id.progressLoading));

        // Clear all the old cookies
        CookieManager.getInstance().removeAllCookie();

        // Together with the cleared cookies, turning off the cache means each visit starts from a
        // fresh login page.
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webView.setProgressView(progressLoading);

        this.webView.setCallback(this);

        this.webView.loadUrl(InstagramClient.getAuthorizationUrl());
    }

    @Override
    protected void onStart()
    {
        // The web view is resumed and paused with the activity's start and stop, not with onResume
        // and onPause.
        super.onStart();
        webView.onResume();
    }

    @Override
    protected void onStop()
    {
        webView.onPause();
        super.onStop();
    }

    @Override
    protected final boolean onHomeSelected(MenuItem item)
    {
        // Leaving by the home button cancels the result and clears any stored Instagram auth.
        setResult(RESULT_CANCELED);
        Prefs.clearInstagramAuth();
        finish();

        return true;
    }

    @Override
    public final boolean onUrlChanged(String url)
    {
        boolean handled;
        Matcher matcher = ACCESS_TOKEN_PATTERN.matcher( url );
        if( matcher.find() )
        {
            final String token = matcher.group( 1 );

            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            Log.i("InstagramAuthActivity", "Access token changed, saving...");
            Prefs.setIgAccessToken(token);
            MelribexApplication.getInstance().getInstagramClient().onAccessTokenChanged();

            // Let the service know that the token has changed.
            socialService.execute(new InstagramAccessRequest().setAccessToken(token));

            handled = true;

            finish();
        }
        else if( !url.startsWith("https://instagram.com/oauth/authorize") &&
                 !url.startsWith("https://instagram.com/accounts/login") )
        {
            // An error redirect explains why access is needed and reloads the authorization page
            // so the user can try again.
            if (url.contains("redirect-uri") && url.contains("error_reason"))
            {
                DialogUtils.showMessageDialog(this, R.string.fg_string_in_order_to_use_instagram, null);

                webView.loadUrl(InstagramClient.getAuthorizationUrl());

                handled = true;
            }
            else
            {
                // Open any other page outside the app.
                startActivity( new Intent(Intent.ACTION_VIEW,
                                          Uri.parse( url )));

                // Opening an outside page also clears the stored auth.
                Prefs.clearInstagramAuth();
                handled = true;
            }
        }
        else
        {
            // Authorize and login pages are left unhandled, which is reported as false.
            handled = false;
        }

        return handled;
    }

    @Override
    public final void onPageFinished( WebView webView )
    {
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onPageStarted( WebView webView )
    {
    }

    @Override
    public final void onAuthError(int error)
    {
        if( DialogUtils.canShowDialog( this ))
        {
            // The dialog cannot be cancelled, so the auth error is handled only through the OK
            // button's ActivityTracker listener.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.fg_string_service_authentication_error,
                                          getString(R.string.fg_string_instagram)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.fg_string_ok,
                                       new ActivityTracker(this))
                    .show();
        }
    }
}
