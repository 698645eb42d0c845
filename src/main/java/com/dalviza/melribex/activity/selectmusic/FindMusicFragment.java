/*
 * Shows a music search page in a custom web view and turns the app-scheme links clicked there into
 * actions. Links with the app scheme go to handleDeepLink. A "musicselected" link carries track
 * JSON, which selectTrack maps into an AudioInfo and hands to publishAudio. An "openinbrowser"
 * link opens its url through an outside activity. The shared audio controller singleton is given
 * the web view after loading, is initialised on resume and is released on pause.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.metrics.events.creation.PreviewScreenCompleteEvent;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.view.MelribexWebView;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;

public class FindMusicFragment extends SelectMusicFragmentBase {

    @Bind(R.id.web_view)
    MelribexWebView webView;

    private final SelectMusicAudioController audioController = SelectMusicAudioController.getInstance();

    private DeepLinkManager deepLinkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deepLinkManager = DeepLinkManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_find_music, container, false);

        ButterKnife.bind(this, layout);
        MelribexWebView.Callbacks callbacks = new MelribexWebView.Callbacks() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // Only app-scheme links are handled here, and handleDeepLink returns true for all
                // of them; every other url returns false and is left to the web view.
                if (url.startsWith("melribex://"))
                    return handleDeepLink(url);

                return false;
            }

            @Override
            public void onPageFinished(WebView view) {
            }

            @Override
            public void onPageStarted() {
            }

            public void onUriLoaded(WebView view, Uri originalUrl) {
            }

            @Override
            public void onReceivedError(int errorCode) {
            }
        };
        webView.setCallbacks(callbacks);
        webView.setEnableDeepLinks(true);
        webView.setEnableInternalWebviewLinks(true);

        String url = MelribexWebView.buildUrl(R.string.fg_url_music).toString();
        webView.loadUrl(url);
        // The controller gets the web view only after loadUrl has been called; init and release in
        // onResume and onPause then manage it.
        audioController.attachWebView(webView);

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the shared controller here pairs with init in onResume, so each resume follows
        // a release.
        audioController.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        audioController.init();
    }

    private boolean handleDeepLink(String path) {
        Uri uri = Uri.parse(path);

        // The lower-cased host picks the action; a host that matches neither branch does nothing
        // but is still reported as handled.
        String host = uri.getHost().toLowerCase(Locale.US);
        if (host.equalsIgnoreCase("musicselected")) {
            // The "track" query parameter must hold a JSON object with the fields that selectTrack
            // reads.
            JsonNode trackData = Json.parseTree(uri.getQueryParameter("track"));
            selectTrack(trackData);
        } else if (host.equalsIgnoreCase("openinbrowser")) {
            String url = uri.getQueryParameter("url");

            try {
                // Any Throwable from parsing the url or starting the intent is caught and shown to
                // the user through RxErrors rather than propagating out of the link callback.
                Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                Activities.startActivity(getActivity(), webIntent);
            } catch (Throwable e) {
                RxErrors.showError(getActivity(), e);
            }
        }

        return true;
    }

    private void selectTrack(JsonNode node) {
        AudioInfo audio = new AudioInfo();
        // trackPreviewUrl is read straight from the node and becomes the audio's source uri; the
        // text fields go through the Json.getString helper.
        audio.originalUri = Uri.parse(node.get("trackPreviewUrl").asText());
        audio.albumName = Json.getString(node, "albumName");
        audio.artistName = Json.getString(node, "artistName");
        audio.title = Json.getString(node, "trackName");
        audio.source = "Find Music";

        // The metrics event is told the music came from Find Music before the audio is published.
        PreviewScreenCompleteEvent.getInstance().setMusicSource(PreviewScreenCompleteEvent.MusicSources.FindMusic);

        // publishAudio, inherited from SelectMusicFragmentBase, receives the filled AudioInfo.
        publishAudio(audio);
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static Fragment newInstance() {
        return new FindMusicFragment();
    }
}
