/*
 * Drives one ExoPlayer for a single video URI and turns its callbacks into Listener events.
 * prepare() builds one ExtractorSampleSource, routed through the local proxy when the video cache
 * is enabled, and feeds it to a video and an audio renderer that go to the player together.
 * unprepare() releases the player and builds a new one with initializePlayer(). getPlaybackState()
 * merges the wrapper's playerState with the player's own state, and notifyStateChanged() sends
 * that merged value only when it differs from the last one sent. pushSurface() sends the surface
 * field to the current video renderer.
 */
package com.dalviza.melribex.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.dalviza.melribex.util.Strings;
import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.cache.Cache;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.ralvotix.proxyserver.ProxyServer;
import com.ralvotix.proxyserver.util.MD5;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one ExoPlayer fed by a video and an audio renderer and relays its events to Listeners.
 * playerState is 1 when nothing is prepared, 2 while prepare() builds renderers, and 3 once the
 * renderers are handed to the player.
 */
public class VideoPlayer implements ExoPlayer.Listener, MediaCodecAudioTrackRenderer.EventListener,
                                    MediaCodecVideoTrackRenderer.EventListener, BandwidthMeter.EventListener,
                                    DebugTextViewHelper.Provider   {
    private Context context;
    /**
     * Bound to the looper of the thread that builds this object, so the constructor must run on a
     * thread with a Looper. Bandwidth and renderer events arrive through it.
     */
    private final Handler handler;
    /**
     * Listeners are looped over while callbacks run, and this list type gives each loop a
     * snapshot, so adding a listener during a callback does not break the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners;

    /**
     * Made once per instance and never changed here.
     */
    final String sessionId = Strings.randomId();
    /**
     * Set true in the constructor. While it is true, prepare() may swap the URI for a proxy URL.
     */
    private boolean proxyEnabled;

    /**
     * Replaced on every unprepare(), so code that needs the player must read this field each time
     * and not keep its own copy.
     */
    private ExoPlayer player;

    private int playerState;
    /**
     * Given to UI code. Its player field is kept pointing at the current player by
     * initializePlayer().
     */
    public MutablePlayerControl playerControl;
    /**
     * The last state sent to onStateChanged. It starts at STATE_IDLE, so no event fires until the
     * state moves away from STATE_IDLE.
     */
    private int reportedState;

    /**
     * Null means no surface. clearSurface() sets it to null and pushes that to the renderer.
     */
    Surface surface;

    /**
     * The video renderer that receives the surface. It is null when nothing is prepared, and
     * pushSurface() then does nothing.
     */
    private TrackRenderer trackRenderer;

    // Debugging
    private CodecCounters codecCounters;
    private BandwidthMeter bandwidthMeter;

    /**
     * Holds the URI the caller passed, not the proxy URL, because it is stored before the proxy
     * rewrite in prepare().
     */
    private Uri uri;

    /**
     * Keeps only the application context, so the player does not hold on to the context that was
     * passed in.
     */
    public VideoPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        this.listeners = new CopyOnWriteArrayList<>();

        this.proxyEnabled = true;

        playerControl = new MutablePlayerControl() {
            @Override
            public boolean isPlaying() {
                // A paused, idle or still-preparing player reports false here.
                return isActive() && player != null && player.getPlayWhenReady();
            }

            @Override
            public void seekTo(int position) {
                // Seeking while playing is only allowed back to the start
                if ( ! isActive() || (playerControl.isPlaying() && position != 0))
                    return;
                // onSeekTo is only sent for seeks that pass the guard. While playing at 5000 ms,
                // seekTo(3000) is dropped, but seekTo(0) goes through and notifies.
                super.seekTo(position);

                for (Listener listener : listeners) { listener.onSeekTo(position); }
            }
        };

        reportedState = ExoPlayer.STATE_IDLE;

        // Must come after playerControl is built, because initializePlayer() writes
        // playerControl.player.
        initializePlayer();
    }

    /**
     * Builds a fresh player. The old player's playWhenReady is carried into the new one, and is
     * false on the first call. It also resets playerState to 1 and uri to
     * EMPTY.
     */
    private void initializePlayer() {
        new StringBuilder("initializeNewPlayer(").append(hashCode()).append(")");

        // Read before the field is overwritten below. On the first call the field is still null,
        // so the value is false.
        boolean playWhenReady = this.player != null && this.player.getPlayWhenReady();

        // Two renderers, which matches the two-slot renderer array that prepare() passes in.
        player = ExoPlayer.Factory.newInstance(2, ExoPlayer.Factory.DEFAULT_MIN_BUFFER_MS,
                ExoPlayer.Factory.DEFAULT_MIN_REBUFFER_MS);
        player.addListener(this);

        pushSurface(true);

        // Keeps play/pause across rebuilds. unprepare() then sets it to true no matter what was
        // carried over.
        player.setPlayWhenReady(playWhenReady);

        playerState = 1;
        uri = Uri.EMPTY;

        new StringBuilder("setExoPlayer(").append(player.hashCode()).append(")");
        // Keeps the control pointing at the new player, so its seeks and isPlaying() reach the new
        // player and not the released one.
        playerControl.player = player;
    }

//
// PUBLIC LISTENER METHODS
//

    public final void addListener(Listener listener) { this.listeners.add(listener); }

    /**
     * The send blocks, so if a renderer exists it has dropped the old surface by the time this
     * returns.
     */
    public final void clearSurface() {
        new StringBuilder("blockingClearSurface(").append(hashCode()).append(", ").append(surface != null ? surface.hashCode() : "null").append(")");

        surface = null;
        pushSurface(true);
    }

    @NonNull
    public final Uri getUri() { return uri != null ? uri : Uri.EMPTY; }

    /**
     * True only for buffering, ready or ended. A prepared player that is still idle counts as
     * preparing, so it is not active.
     */
    public final boolean isActive() {
        int state = getPlaybackState();
        return state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_PREPARING;
    }

    public final void prepare(Uri uri, int rotationDegrees) {
        new StringBuilder("prepare(").append(hashCode()).append(", ").append(uri).append(", ").append(rotationDegrees).append(")");

        // A null URI takes the empty branch and only clears the surface.
        if (uri == null) uri = Uri.EMPTY;

        // Only an active player is stopped and rewound. An idle or preparing one is left alone.
        if (isActive()) {
            player.stop();
            player.seekTo(0L);
        }

        if (uri.equals(Uri.EMPTY)) {
            clearSurface();

            playerState = 1;
            trackRenderer = null;
        } else {
            MediaCodecVideoTrackRenderer videoRenderer;
            MediaCodecAudioTrackRenderer audioRenderer;

            DefaultBandwidthMeter   bandwidthMeter;

            trackRenderer = null;
            // Moving to 2 and notifying first makes listeners see STATE_PREPARING before the
            // renderers are built.
            playerState = 2;
            notifyStateChanged();

            this.uri = uri;

            if (proxyEnabled) {
                VideoCache videoCache = VideoCache.getInstance();
                // The key is the MD5 of the caller's URI string, so the same URI always maps to
                // the same cache key.
                String key = MD5.hash(uri.toString());

                if (videoCache.enabled.get() && uri != null) {
                    uri = Uri.parse(ProxyServer.getInstance().getProxyUrl(key, uri.toString()));
                }
            }

            // A new meter is made for each prepare(). Its samples reach onBandwidthSample through
            // handler.
            bandwidthMeter              = new DefaultBandwidthMeter(handler, this);

            DefaultAllocator allocator = new DefaultAllocator();
            // The last argument lets redirects cross between http and https.
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, "FG-VideoPlayer", true);
            // One sample source feeds both renderers, so video and audio come from one extraction
            // of the same stream.
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator);
            videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, handler, this);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, handler, this);

            videoRenderer.setRotationDegrees(rotationDegrees);

            // Index 0 must stay video and index 1 audio. getFormat() and the track getters read formats by
            // these indices.
            TrackRenderer[] renderers = new TrackRenderer[2];

            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;

            // pushSurface() sends to this renderer, so it must be the video one.
            trackRenderer               = renderers[0];

            // The counters belong to this prepare's video renderer, and getCodecCounters() returns
            // them.
            codecCounters               = videoRenderer.codecCounters;
            this.bandwidthMeter         = bandwidthMeter;

            // Sent before player.prepare(), so the surface message is queued ahead of the prepare.
            pushSurface(false);
            player.prepare(renderers);

            // From here on, getPlaybackState asks the player, and maps its STATE_IDLE to
            // STATE_PREPARING.
            playerState = 3;
        }
    }

    /**
     * Releases the player, tells listeners it was unprepared if it had been active, builds a fresh
     * player set to play when ready, and reports the new state.
     */
    public final void unprepare() {
        new StringBuilder("unprepare(").append(hashCode()).append(")");

        // Must be read before stop(), because stopping returns the player to idle and isActive()
        // would then be false.
        boolean wasActive = isActive();

        player.stop();
        // A released player cannot be used again, so a new one is built below.
        player.release();
        // Going to 1 before the notify below means the new player's STATE_IDLE is reported as is,
        // not as STATE_PREPARING.
        playerState = 1;
        trackRenderer = null;

        if (wasActive) for (Listener listener : listeners) { listener.onUnprepared(); }

        initializePlayer();

        // Overrides the playWhenReady carried over by initializePlayer(), so the next prepare()
        // starts playing on its own.
        player.setPlayWhenReady(true);

        // Reports STATE_IDLE once, unless idle was already the last state sent.
        notifyStateChanged();
    }

//
// PRIVATE GETTERS
//

    private int getPlaybackState() {
        int state;

        // While a prepare is pending, or the prepared player is still idle, report STATE_PREPARING
        if (playerState == 2) {
            state = ExoPlayer.STATE_PREPARING;
        } else {
            // With playerState 1 the player's value passes through, so after onPlayerError its
            // STATE_IDLE is reported as STATE_IDLE.
            state = player.getPlaybackState();
            if ((playerState == 3)
             && (state == ExoPlayer.STATE_IDLE)) {
                state = ExoPlayer.STATE_PREPARING;
            }
        }

        return state;
    }

    @Override
    public final Format getFormat() {
        MediaFormat videoMediaFormat;
        MediaFormat audioMediaFormat;

        // A renderer with no tracks gives null here, and its fields fall back to -1, or to
        // "unknown" for the mime type.
        videoMediaFormat = getTrackCount(0) > 0 ? getTrackFormat(0) : null;
        audioMediaFormat = getTrackCount(1) > 0 ? getTrackFormat(1) : null;

        return new Format("video",
                videoMediaFormat != null ? videoMediaFormat.mimeType : "unknown",
                videoMediaFormat != null ? videoMediaFormat.width : -1,
                videoMediaFormat != null ? videoMediaFormat.height : -1,
                videoMediaFormat != null ? videoMediaFormat.sampleRate : -1,
                audioMediaFormat != null ? audioMediaFormat.channelCount : -1,
                audioMediaFormat != null ? audioMediaFormat.sampleRate : -1,
                audioMediaFormat != null ? audioMediaFormat.bitrate : -1);
    }

    @Override
    public final BandwidthMeter getBandwidthMeter() {
        // Null until the first non-empty prepare().
        return bandwidthMeter;
    }

    @Override
    public final CodecCounters getCodecCounters() {
        // Null until the first non-empty prepare().
        return codecCounters;
    }

    @Override
    public final long getCurrentPosition() { return player.getCurrentPosition(); }

    /**
     * Every player change goes through notifyStateChanged(), which drops repeats.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) { notifyStateChanged(); }

// CONVENIENCE GETTERS

    private int getTrackCount(int rendererIndex) {
        return player.getTrackCount(rendererIndex);
    }

    private MediaFormat getTrackFormat(int rendererIndex) {
        // Reads only the first track of the renderer.
        return player.getTrackFormat(rendererIndex, 0);
    }

//
// EVENT LISTENERS
//

    //
    // EXOPLAYER LISTENERS
    //

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        new StringBuilder("onPlayerError(").append(hashCode()).append(", ").append(error).append(")");

        // Dropping to 1 stops getPlaybackState from mapping the player's STATE_IDLE to
        // STATE_PREPARING.
        playerState = 1;

        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onDroppedFrames(int count, long elapsed) {
        // Only the count is passed on. The elapsed time is dropped.
        for (Listener listener : listeners) { listener.onDroppedFrames(count); }
    }

    @Override
    public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onCryptoError(MediaCodec.CryptoException e) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onAudioTrackWriteError(AudioTrack.WriteException e) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        for (Listener listener : listeners) {

        }
    }

    @Override
    public final void onPlayWhenReadyCommitted() {
        // Sends nothing while idle or preparing. Once active, playWhenReady true sends started and
        // false sends stopped.
        if (player.getPlayWhenReady() &&  isActive()) { for (Listener listener : listeners) { listener.onPlaybackStarted(); }}
        else if (! player.getPlayWhenReady() &&  isActive()) { for (Listener listener : listeners) { listener.onPlaybackStopped(); }}
    }

    @Override
    public final void onDrawnToSurface(Surface surface) {
        for (Listener listener : listeners) {
            // Fires on every draw report from the renderer, and the surface argument is not passed
            // on.
            listener.onFirstFrameRendered();
        }
    }

    /**
     * Drops repeats. For example, if prepare() sends STATE_PREPARING and the player then reports
     * idle, the mapped state is STATE_PREPARING again and nothing is sent.
     */
    private void notifyStateChanged() {
        int state = getPlaybackState();
        if (reportedState != state) {
            reportedState = state;

            for (Listener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    private static Cache cache = null;

    /**
     * Sends the surface as MSG_SET_SURFACE to the video renderer, waiting for it to arrive when
     * blockingSendMessage is true.
     */
    final void pushSurface(boolean blockingSendMessage) {
        new StringBuilder("pushSurface(").append(hashCode()).append(", ").append(blockingSendMessage).append(")");

        // With no renderer the surface only stays in the field, and the next non-empty prepare()
        // delivers it.
        if (trackRenderer == null) return;

        if (blockingSendMessage) {
            // Waits until the playback thread has handled the message before returning.
            player.blockingSendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                    surface);
        } else {
            player.sendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

//
// NESTED CLASSES
//

    public static class SimpleListener implements Listener  {

        /**
         * Every method does nothing, so a subclass overrides only the events it needs.
         */
        @Override public void onStateChanged(int state)         { }
        @Override public void onDroppedFrames(int count)        { }

        @Override public void onUnprepared()                    { }

        @Override public void onFirstFrameRendered()            { }
        @Override public void onPlaybackStarted()               { }
        @Override public void onPlaybackStopped()               { }
        @Override public void onSeekTo(int position)            { }
    }

//
// INTERFACES
//

    public interface Listener {

        /**
         * Receives getPlaybackState values, so a pending or prepared-but-idle player reports
         * STATE_PREPARING.
         */
        void onStateChanged(int state);
        /**
         * Gets only the dropped-frame count, not the elapsed time.
         */
        void onDroppedFrames(int count);

        void onFirstFrameRendered();
        /**
         * Sent only while the player is active, once a playWhenReady change takes effect.
         */
        void onPlaybackStarted();
        void onPlaybackStopped();
        /**
         * Sent only for seeks that playerControl accepts, after the seek has been issued.
         */
        void onSeekTo(int position);

        /**
         * Sent only when the player was active at the moment unprepare() began.
         */
        void onUnprepared();
    }

}
