/*
 * Stand-in for com.google.android.exoplayer.DummyTrackRenderer (ExoPlayer r1, not served): a
 * renderer with no tracks, for a player slot that has nothing to play.
 */
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

    @Override
    protected boolean doPrepare(long positionUs) {
        return true;
    }

    @Override
    protected int getTrackCount() {
        return 0;
    }

    @Override
    protected MediaFormat getFormat(int track) {
        throw new IllegalStateException("no tracks");
    }

    @Override
    protected boolean isEnded() {
        throw new IllegalStateException("never enabled");
    }

    @Override
    protected boolean isReady() {
        throw new IllegalStateException("never enabled");
    }

    @Override
    protected void doSomeWork(long positionUs, long elapsedRealtimeUs) {
        throw new IllegalStateException("never enabled");
    }

    /**
     * Empty in this stub, so a call returns quietly; ExoPlayer r1's DummyTrackRenderer throws
     * IllegalStateException here, as it does in its other track-state methods.
     */
    @Override
    protected void maybeThrowError() {
    }

    @Override
    protected long getDurationUs() {
        throw new IllegalStateException("never enabled");
    }

    @Override
    protected long getBufferedPositionUs() {
        throw new IllegalStateException("never enabled");
    }

    @Override
    protected void seekTo(long positionUs) {
        throw new IllegalStateException("never enabled");
    }
}
