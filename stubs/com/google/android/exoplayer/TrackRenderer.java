/*
 * Stand-in for com.google.android.exoplayer.TrackRenderer (ExoPlayer r1, not served): the base of
 * the renderers an ExoPlayer drives. It keeps the renderer's life-cycle state (unprepared,
 * prepared, enabled, started, released) and calls the subclass hooks as the player moves it.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final int STATE_RELEASED = -1;
    public static final int STATE_UNPREPARED = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_ENABLED = 2;
    public static final int STATE_STARTED = 3;

    /** A duration meaning "as long as the longest other renderer". */
    public static final long MATCH_LONGEST_US = -2;
    /** A duration or position that is not known. */
    public static final long UNKNOWN_TIME_US = -1;
    /** A buffered position meaning "everything up to the end is buffered". */
    public static final long END_OF_TRACK_US = -3;

    private int state;

    final int prepare(long positionUs) throws ExoPlaybackException {
        if (state != STATE_UNPREPARED) {
            throw new IllegalStateException("prepare in state " + state);
        }
        state = doPrepare(positionUs) ? STATE_PREPARED : STATE_UNPREPARED;
        return state;
    }

    final void enable(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        if (state != STATE_PREPARED) {
            throw new IllegalStateException("enable in state " + state);
        }
        state = STATE_ENABLED;
        onEnabled(track, positionUs, joining);
    }

    final void start() throws ExoPlaybackException {
        if (state != STATE_ENABLED) {
            throw new IllegalStateException("start in state " + state);
        }
        state = STATE_STARTED;
        onStarted();
    }

    final void stop() throws ExoPlaybackException {
        if (state != STATE_STARTED) {
            throw new IllegalStateException("stop in state " + state);
        }
        state = STATE_ENABLED;
        onStopped();
    }

    final void disable() throws ExoPlaybackException {
        if (state != STATE_ENABLED) {
            throw new IllegalStateException("disable in state " + state);
        }
        state = STATE_PREPARED;
        onDisabled();
    }

    final void release() throws ExoPlaybackException {
        if (state == STATE_ENABLED || state == STATE_STARTED || state == STATE_RELEASED) {
            throw new IllegalStateException("release in state " + state);
        }
        state = STATE_RELEASED;
        onReleased();
    }

    protected final int getState() {
        return state;
    }

    /** Prepares the renderer; false means "not yet, ask again". */
    protected abstract boolean doPrepare(long positionUs) throws ExoPlaybackException;

    protected abstract int getTrackCount();

    protected abstract MediaFormat getFormat(int track);

    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
    }

    protected void onStarted() throws ExoPlaybackException {
    }

    protected void onStopped() throws ExoPlaybackException {
    }

    protected void onDisabled() throws ExoPlaybackException {
    }

    protected void onReleased() throws ExoPlaybackException {
    }

    protected abstract boolean isEnded();

    protected abstract boolean isReady();

    protected abstract void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    protected abstract void maybeThrowError() throws ExoPlaybackException;

    protected abstract long getDurationUs();

    protected abstract long getBufferedPositionUs();

    protected abstract void seekTo(long positionUs) throws ExoPlaybackException;

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
