package com.dalviza.melribex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.view.MelribexWebView;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.webview.JavaScriptAudioPlayer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;

public class FindMusicActivity extends BaseActivity implements MelribexWebView.Callbacks {
    private DeepLinkManager deepLinkManager;
    private MelribexWebView webView;
    private JavaScriptAudioPlayer audioPlayer;
    private Menu menu;
    /**
     * Starts true so a menu prepared before any page callback arrives still shows the refresh
     * spinner for the load begun in onCreate.
     */
    private boolean pageLoading = true;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);
        configureActionBar(false, true);

        deepLinkManager = DeepLinkManager.getInstance();
        
        webView = (MelribexWebView)findViewById(R.id.webView);
        webView.setCallbacks(this);
        // Page script reaches the audio player through the object name "JsAudio", so that string
        // must match what the page calls.
        audioPlayer = JavaScriptAudioPlayer.addInterface(webView,"JsAudio");
        webView.setEnableDeepLinks(true);
        webView.setEnableInternalWebviewLinks(true);
        webView.loadUrl(MelribexWebView.buildUrl(R.string.fg_url_music).toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioPlayer.init();
        // Rebuilding the menu reruns onPrepareOptionsMenu, which shows the refresh spinner only
        // while a page is still loading.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioPlayer.cleanup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.customLoading = false;
    }

    @Override
    protected void onStop() {
        webView.customLoading = true;
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        this.menu = menu;

        Menus.setLoading(this.menu, R.id.menu_item_refresh, pageLoading);

        return true;
    }

    @Override
    public final void onPageStarted() {
        pageLoading = true;
    }

    @Override
    public final void onPageFinished(WebView view) {
        pageLoading = false;
        // The menu is updated directly here rather than rebuilt, so the spinner stops as soon as
        // the page finishes.
        Menus.setLoading(menu, R.id.menu_item_refresh, false);
    }

    @Override
    public final void onReceivedError(int errorCode) {
        MelribexWebView.showNetworkErrorDialog(this);
    }

    @Override
    public final boolean shouldOverrideUrl(final String url) {
        // Starts true; only links with the melribex scheme are intercepted, and returning false
        // lets the WebView load any other URL itself.
        boolean didOverride = true;
        if (url.startsWith("melribex://")) {
            final Uri uri = Uri.parse(url);
            // The host is lowercased with a fixed locale, so "MusicSelected" and "musicselected"
            // match the same branch on any device language.
            final String host = uri.getHost().toLowerCase(Locale.US);

            if (host.equals("openinbrowser")) {
                final Uri externalUri = Uri.parse(uri.getQueryParameter("url"));
                Activities.startActivity(this, new Intent(Intent.ACTION_VIEW).setData(externalUri));
                // Leaving for the browser ends the picker without a selection, so the caller
                // receives a cancelled result.
                setResult(RESULT_CANCELED);
                finish();
            }
            else if (host.equals("musicselected")) {
                final JsonNode node = Json.parseTree(uri.getQueryParameter("track"));
                
                final Uri selectedUri = Uri.parse(node.get("trackPreviewUrl").asText());
                AudioInfo info = new AudioInfo();
                info.originalUri = selectedUri;
                info.albumName = Json.getText(node, "albumName");
                info.artistName = Json.getText(node,"artistName");
                info.title = Json.getText(node,"trackName");
                info.trackId = Json.getText(node,"trackId");
                setResult(RESULT_OK,new Intent().setData(selectedUri).putExtra("info", info));
                finish();
            }
            else {
                // Other melribex hosts go to the deep link manager, whose answer decides whether
                // the WebView still loads the URL.
                didOverride = deepLinkManager.handleUri(this, Uri.parse(url));
            }
        }
        else {
            didOverride = false;
        }
        return didOverride;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and closes the activity only once there
        // is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
