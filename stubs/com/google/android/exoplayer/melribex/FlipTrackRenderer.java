/*
 * Stand-in for com.google.android.exoplayer.melribex.FlipTrackRenderer, the base of the app's
 * own ExoPlayer r1 renderers, which the in-tree twin package lacks. It lays a timeline of
 * clips over TrackRenderer: a renderer prepares, names its tracks, renders at each position of
 * the player and ends at its duration, and tells a Listener which clip is playing and the
 * volume levels it measures.
 */
package com.google.android.exoplayer.melribex;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;

import java.util.ArrayList;

public abstract class FlipTrackRenderer extends TrackRenderer {

    /** Message carrying the Surface a renderer draws on. */
    public static final int MSG_SET_SURFACE = 1;

    public enum TrackType {
        VIDEO, AUDIO, IMAGE, OTHER
    }

    /** Told what the renderers play; called on the player's playback thread. */
    public interface Listener {
        /** The volume levels measured so far are no longer valid. */
        void onVolumeTapsCleared();

        /** The clip at the playback position changed. */
        void onClipChanged(ClipInfo clip);

        /** Volume levels (0 to 1) of the audio just played. */
        void onVolumeTaps(ArrayList<Float> levels);
    }

    protected Surface surface;
    protected Listener listener;
    /** Where the renderer's timeline ends; it has ended once the position reaches it. */
    protected long durationUs = UNKNOWN_TIME_US;
    /** The renderer's TrackRenderer state, as its hooks last saw it. */
    protected int trackState = STATE_UNPREPARED;
    private long lastPositionUs;

    public TrackType getTrackType() {
        return TrackType.OTHER;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    /** Prepares the renderer; false means "not yet, ask again". */
    protected abstract boolean prepare(long positionUs) throws ExoPlaybackException;

    protected abstract boolean isSourceReady();

    protected abstract long getCurrentPosition();

    protected abstract void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    @Override
    protected final boolean doPrepare(long positionUs) throws ExoPlaybackException {
        boolean prepared = prepare(positionUs);
        if (prepared) {
            trackState = STATE_PREPARED;
        }
        return prepared;
    }

    @Override
    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        trackState = STATE_ENABLED;
        lastPositionUs = positionUs;
    }

    @Override
    protected void onStarted() throws ExoPlaybackException {
        trackState = STATE_STARTED;
    }

    @Override
    protected void onStopped() throws ExoPlaybackException {
        trackState = STATE_ENABLED;
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        trackState = STATE_PREPARED;
    }

    @Override
    protected void onReleased() throws ExoPlaybackException {
        trackState = STATE_RELEASED;
    }

    @Override
    protected void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        lastPositionUs = positionUs;
        render(positionUs, elapsedRealtimeUs);
    }

    @Override
    protected boolean isEnded() {
        return durationUs >= 0 && lastPositionUs >= durationUs;
    }

    @Override
    protected void maybeThrowError() throws ExoPlaybackException {
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }

    @Override
    protected long getBufferedPositionUs() {
        return END_OF_TRACK_US;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
