/*
 * Stand-in for com.google.android.exoplayer.ExoPlayer (ExoPlayer r1, not served): the player
 * interface, its states and its factory. The player made by the factory (ExoPlayerImpl) really
 * drives its TrackRenderers on a playback thread with its own clock; it decodes nothing itself.
 */
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {

    /** Nothing is prepared. */
    int STATE_IDLE = 1;
    /** The renderers are being prepared. */
    int STATE_PREPARING = 2;
    /** Prepared, but not every enabled renderer can play yet. */
    int STATE_BUFFERING = 3;
    /** Playing, or able to play at once. */
    int STATE_READY = 4;
    /** Every enabled renderer has reached its end. */
    int STATE_ENDED = 5;

    /** A duration or position that is not known. */
    long UNKNOWN_TIME = -1;

    final class Factory {
        /** Default for how much must be buffered before playback starts. */
        public static final int DEFAULT_MIN_BUFFER_MS = 2500;
        /** Default for how much must be buffered before playback resumes after a stall. */
        public static final int DEFAULT_MIN_REBUFFER_MS = 5000;

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return newInstance(rendererCount, DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
        }
    }

    /** Told of the player's state changes and errors, on the thread that made the player. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something that takes messages sent through the player, on its playback thread. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
