/*
 * Plays a single music preview through ExoPlayer and reports the playing track on a shared stream,
 * with null meaning nothing plays. An optional JavaScript audio player attached to a web view is
 * paused whenever a native preview starts, and its end or stop events stop the native player.
 * attachWebView has to run before init or release, since those two use the JavaScript player
 * without a null check.
 */
package com.dalviza.melribex.activity.selectmusic;

import com.dalviza.melribex.activity.musiccamera.ExoPlayerFactory;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.view.MelribexWebView;
import com.dalviza.melribex.view.webview.JavaScriptAudioPlayer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SelectMusicAudioController {
    /**
     * Created lazily by getInstance and shared by every caller, so all of them see the same player
     * and stream.
     */
    private static SelectMusicAudioController instance = null;
    private JavaScriptAudioPlayer jsAudioPlayer;
    private ExoPlayer player;
    /**
     * Emits the track passed to play, and null on stop or when playback reaches the end.
     */
    private final PublishSubject<AudioInfo> audioSubject = PublishSubject.create();

    public static SelectMusicAudioController getInstance() {
        if (instance == null) {
            instance = new SelectMusicAudioController();
        }
        return instance;
    }

    /**
     * Errors and play-when-ready changes are ignored; only reaching STATE_ENDED is reported.
     */
    private ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // playback ended
            if (playbackState == ExoPlayer.STATE_ENDED) {
                audioSubject.onNext(null);
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {
        }
    };
    /**
     * Either the web player finishing or stopping stops the native preview as well.
     */
    private JavaScriptAudioPlayer.Listener jsListener = new JavaScriptAudioPlayer.Listener() {
        @Override
        public void onPlaybackEnded() {
            SelectMusicAudioController.this.stop();
        }

        @Override
        public void onPlaybackStarted() {
        }

        @Override
        public void onPlaybackStopped() {
            SelectMusicAudioController.this.stop();
        }
    };

    public void attachWebView(MelribexWebView webView) {
        jsAudioPlayer = JavaScriptAudioPlayer.addInterface(webView, "JsAudio");
        jsAudioPlayer.setListener(jsListener);
    }

    public void release() {
        jsAudioPlayer.cleanup();
    }

    public void init() {
        jsAudioPlayer.init();
    }

    public void play(AudioInfo audioInfo) {
        // Releases any earlier preview first, which also emits null before the new track is
        // emitted.
        stop();
        if (jsAudioPlayer != null) {
            // The null check lets play work when no web view was ever attached.
            jsAudioPlayer.pause();
        }
        player = ExoPlayerFactory.create(audioInfo);
        player.addListener(playerListener);
        player.setPlayWhenReady(true);
        audioSubject.onNext(audioInfo);
    }

    public void stop() {
        // Does nothing until play has created a player.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            audioSubject.onNext(null);
        }
    }

    public Observable<AudioInfo> getAudioObservable() {
        return audioSubject.asObservable();
    }
}
