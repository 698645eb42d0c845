package com.dalviza.melribex.view.webview;

import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;

/**
 * Exposes buffered audio playback to the injected webview.
 */
public class JavaScriptAudioPlayer extends AbstractJavaScriptInterface
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {


    private MediaPlayer player;

    /**
     * Should the audio start playing once bufferring gets to a point where it
     * can be started
     */
    private boolean startAfterPrepare = false;

    /**
     * Where should the audio be seeked to after it has been prepared
     */
    private int seekAfterPrepare = 0;

    /**
     * Is the player in a state where play, pause, and seek can be called
     */
    private boolean isPrepared = false;


    /**
     * Listener for the webview to interact with the media information on android.
     */
    private Listener listener;

    /**
     * Listen for android to notifiy javascript about media events.
     */
    public static interface Listener {
        /** The media played to its end. */
        void onPlaybackEnded();

        /** Playback started. */
        void onPlaybackStarted();

        /** Playback was paused. */
        void onPlaybackStopped();
    }

    /**
     * Constructs a JavaScriptAudioPlayer and adds it to the browser
     *
     * @param webView browser to add the javascript interface to
     * @param name    name of the interface to use in javascript, base name for events
     * @return a new JavaScriptAudioPlayer
     */
    public static JavaScriptAudioPlayer addInterface(WebView webView, String name) {
        // Construction already creates the MediaPlayer and queues a "created" event. Every event
        // is sent to the javascript function named name + "_event", with the event name as its
        // first argument.
        JavaScriptAudioPlayer player = new JavaScriptAudioPlayer(webView, name);

        webView.addJavascriptInterface(player, name);

        return player;
    }

    /**
     * Construct a new JavascriptAudioPlayer
     *
     * @param webView browser to add the javascript interface to
     * @param name    name of the interface to use in javascript
     */
    private JavaScriptAudioPlayer(WebView webView, String name) {
        super(webView, name);
        this.init();
    }


    /**
     * Set the class to use when callbacks need to interact with the context
     *
     * @param listener android passthrough
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Set the url of the media
     *
     * @param url
     * @throws IOException
     */
    @JavascriptInterface
    public void setUrl(String url) throws IOException {
        // Reset returns the player to idle so setDataSource is allowed. A pending play request is
        // dropped, but seekAfterPrepare is kept for the new source. IOException from setDataSource
        // propagates to the caller. "loadstart" is queued before preparation starts, and
        // completion arrives in onPrepared.
        if (this.isPlaying()) {
            this.player.stop();
        }

        this.isPrepared = false;
        this.startAfterPrepare = false;

        this.player.reset();

        this.player.setDataSource(url);
        this.execJS(this.getName() + "_event", "loadstart");
        this.player.prepareAsync();
    }

    /**
     * Start playing the audio
     */
    @JavascriptInterface
    public synchronized void play() {
        // Before preparation, play only records the request and onPrepared starts playback.
        if (this.isPrepared) {
            this.execJS(this.getName() + "_event", "play");
            this.player.start();
            if (this.listener != null) {
                this.listener.onPlaybackStarted();
            }
        } else {
            this.startAfterPrepare = true;
        }
    }

    /**
     * Pause the attached audio
     */
    @JavascriptInterface
    public synchronized void pause() {
        // Before preparation, pause cancels a pending start instead of touching the player.
        if (this.isPrepared && this.player != null) {
            this.player.pause();
            this.execJS(this.getName() + "_event", "pause");
            if (this.listener != null) {
                this.listener.onPlaybackStopped();
            }
        } else {
            this.startAfterPrepare = false;
        }
    }

    /**
     * Change the current position to the specified value
     *
     * @param timeMilliseconds value to change the audio to
     */
    @JavascriptInterface
    public synchronized void seek(int timeMilliseconds) {
        if (this.isPrepared) {
            this.player.seekTo(timeMilliseconds);
            if (!this.player.isPlaying()) {
                this.execJS(this.getName() + "_event", "pause");
            }
        } else {
            // A seek before preparation is stored and applied in onPrepared.
            this.seekAfterPrepare = timeMilliseconds;
        }
    }

    /**
     * Is the player currently playing
     *
     * @return true if the media is playing
     */
    @JavascriptInterface
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /**
     * Listen for when the media has finished playing
     *
     * @param mediaPlayer
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reaching the end is reported to javascript as "pause".
        this.execJS(this.getName() + "_event", "pause");
        if (this.listener != null) {
            this.listener.onPlaybackEnded();
        }
    }

    /**
     * Signal emitter when the stream is easy able to be started
     *
     * @param mediaPlayer player that has been prepared
     */
    public synchronized void onPrepared(MediaPlayer mediaPlayer) {
        // isPrepared is set first, so calls made after the "prepared" event act on the player
        // directly. The saved seek, 0 by default, is applied before any start. It is never
        // cleared, so it is reused on later preparations.
        this.isPrepared = true;
        this.execJS(this.getName() + "_event", "prepared");
        this.player.seekTo(this.seekAfterPrepare);
        if (this.startAfterPrepare) {
            this.execJS(this.getName() + "_event", "start");
            this.player.start();
            if (this.listener != null) {
                this.listener.onPlaybackStarted();
            }
        }
    }

    /**
     * Signal emitter for when an error has happened with the mediaplayer
     *
     * @param mediaPlayer the media loader
     * @param what        specific code of the error
     * @param extra       extra information about the error to gain insight about the error
     * @return returns true to mark the error as handled
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Passes what and extra to javascript as the second and third event arguments. Returning
        // true marks the error handled, so MediaPlayer does not also call onCompletion.
        this.execJS(this.getName() + "_event", "error", what, extra);
        return true;
    }

    /**
     * Cleans up existing playback and clears the mediaplayer
     */
    public void cleanup() {
        // Leaves player null and unprepared. Call init to get a new one.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            isPrepared = false;
        }
    }

    /**
     * Prepare the webview for the new media source
     */
    public void init() {
        // Releases any existing player first, so at most one MediaPlayer is held by this object.
        if (this.player != null) {
            this.cleanup();
        }
        this.player = new MediaPlayer();
        this.player.setOnErrorListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.execJS(this.getName() + "_event", "created");

    }
}
