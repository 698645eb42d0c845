/*
 * Loads a top-songs web page into a web view with a JavaScript audio bridge and intercepts
 * navigation to the app's own URL scheme. A "create from top songs" link is turned into an
 * AudioInfo built from its query parameters. The audio is then prepared on an IO thread while a
 * loading message shows, after which the creation flow is launched and this screen finishes. Other
 * app-scheme links go to the deep-link manager, and all other URLs are left unhandled.
 */
package com.dalviza.melribex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.view.MelribexWebView;
import com.dalviza.melribex.view.webview.JavaScriptAudioPlayer;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the top songs web page and starts a melribex from a song picked there.
 */
public class TopSongActivity extends RxBaseActivity implements MelribexWebView.Callbacks {

    private DeepLinkManager deepLinkManager;

    private MelribexWebView webView;

    private JavaScriptAudioPlayer audioPlayer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);
        configureActionBar(false, true);

        deepLinkManager = DeepLinkManager.getInstance();

        webView = (MelribexWebView) findViewById(R.id.webView);
        webView.setCallbacks(this);
        // Page scripts reach the player under the name "JsAudio"; the player is initialised in
        // onStart and cleaned up in onPause.
        this.audioPlayer = JavaScriptAudioPlayer.addInterface(webView, "JsAudio");
        webView.setEnableDeepLinks(true);
        webView.setEnableInternalWebviewLinks(true);

        final String trackId = getIntent().getStringExtra("BUNDLE_TRACK_ID");
        final String url;
        // With track id "42", the page URL gets trackId=42 added to its query, with the value
        // URL-encoded by appendQueryParameter; an empty or null id leaves the base URL unchanged.
        if (!TextUtils.isEmpty(trackId)) {
            url = MelribexWebView.buildUrl(R.string.fg_url_topsongs).buildUpon()
                                                    .appendQueryParameter("trackId", trackId)
                                                    .build()
                                                    .toString();
        } else {
            url = MelribexWebView.buildUrl(R.string.fg_url_topsongs).toString();
        }

        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.cleanup();
    }

    @Override
    public void onStart() {
        super.onStart();
        audioPlayer.init();
        // customLoading is false while the screen is started and true from onStop on.
        webView.customLoading = false;
    }

    @Override
    protected void onStop() {
        webView.customLoading = true;
        super.onStop();
    }

    @Override
    public final void onPageStarted() {

    }

    @Override
    public final void onPageFinished(final WebView view) {

    }

    @Override
    public final void onReceivedError(final int errorCode) {

    }

    @Override
    public final boolean shouldOverrideUrl(final String url) {
        // Returning false reports to the web view callback that the URL was not handled here.
        if (url.startsWith("melribex://")) {
            if (url.startsWith("melribex://create/prefab/createFromTopSongs")) {
                // There is no subscribeOn, so parsing runs on the thread that calls
                // shouldOverrideUrl once subscribe is reached. getQueryParameter yields null for
                // any parameter the link lacks.
                Observable.fromCallable(() -> {
                    final Uri uri = Uri.parse(url);
                    final AudioInfo audioInfo = new AudioInfo();
                    audioInfo.originalUri = Uri.parse(uri.getQueryParameter("audioUrl"));
                    audioInfo.albumName = uri.getQueryParameter("audioAlbum");
                    audioInfo.artistName = uri.getQueryParameter("audioArtist");
                    audioInfo.title = uri.getQueryParameter("audioTitle");
                    audioInfo.trackId = uri.getQueryParameter("audioId");
                    audioInfo.source = "Top Songs";
                    return audioInfo;
                }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnNext(audioInfo -> getLoadingDialog().setMessage2(getString(R.string.fg_string_download_music_message)))
                  .observeOn(Schedulers.io())
                  .doOnNext(audioInfo -> PrepareAudioTask.prepare(audioInfo, audioInfo.originalUri))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(audioInfo -> {
                                final MelribexStartedEvent event = new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.TopSongs);
                                if (audioInfo != null) {
                                    event.withTrackAndArtist(audioInfo.title, audioInfo.artistName);
                                }
                                final CreationFlowHelper helper = new CreationFlowHelper(TopSongActivity.this)
                                    .setStartedEvent(event);
                                helper.audioInfo = audioInfo;
                                helper.launch();
                          // The screen closes once the creation flow has been launched.
                          finish();
                      },
                      throwable -> MetricsClient.logException(throwable));

                // Returned at once, while the audio is still being prepared, so the web view does
                // not navigate to this link.
                return true;
            }

            // The deep-link manager's result is returned as is.
            return deepLinkManager.handleUri(this, Uri.parse(url));
        }

        return false;
    }
}
