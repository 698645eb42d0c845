/*
 * For each playback callback, builds a text naming the event and the view's hashCode. Progress
 * events are throttled, so text is built only on notable changes. Its one piece of state,
 * lastProgress, is shared by every view the instance serves, so progress from several views
 * interleaves in one filter.
 */
package com.dalviza.melribex.player;

public class LoggingVideoListenerAdapter extends AbstractVideoListener {

    /**
     * The fraction from the last progress event that passed the filter in onProgress; it starts at
     * 0.
     */
    private float lastProgress = 0f;

    @Override
    public final void onVideoEnded(VideoAssetView v) {
        new StringBuilder("onPlayerVideoEnded(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onSurfaceAvailable(VideoAssetView v) {
        new StringBuilder("onPlayerSurfaceAvailable(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView v) {
        new StringBuilder("onPlayerSurfaceDestroyed(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onStopped(VideoAssetView v) {
        new StringBuilder("onPlayerStopped(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPlaybackReady(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackReady(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onFirstFrameRendered(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackFirstFrameRendered(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onBuffering(VideoAssetView v) {
        new StringBuilder("onPlayerBuffering(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPlaying(VideoAssetView v) {
        new StringBuilder("onPlayerPlaying(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPlaybackStarted(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackStarted(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPlaybackPaused(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackPaused(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPlaybackCompleted(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackCompleted(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onSeekTo(VideoAssetView v, int ms) {
        new StringBuilder("onPlayerSeekTo(").append(v.hashCode()).append(", ").append(ms).append(")");
    }

    @Override
    public final void onProgress(VideoAssetView v, long current, long total) {
        // Float division: current 3000 of total 10000 gives 0.3. A total of 0 produces NaN or
        // infinity instead of an exception, since both operands are floats.
        float progress = ((float) current) / ((float) total);
        // An event passes when progress goes backward, grows by at least 0.1 since the last
        // passing event, or reaches the end. Example: after a passing 0.2, 0.25 is skipped and
        // 0.35 passes.
        if (progress < lastProgress || progress - lastProgress >= 0.1f || total == current) {
            // Appends total before current, the reverse of the parameter order.
            new StringBuilder("onPlayerProgress(").append(v.hashCode()).append(", ").append(total).append(", ").append(current).append(")");
            // Updated only on passing events, so small steps add up: the sequence 0.2, 0.25, 0.28,
            // 0.31 passes at 0.31, because it is measured from 0.2.
            lastProgress = progress;
        }
    }
}
