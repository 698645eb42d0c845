package com.dalviza.melribex.player;

public class LoggingVideoListenerAdapter extends AbstractVideoListener {

    /**
     * Progress ratio of the last reported event for this instance, starting at 0.
     */
    private float lastProgress = 0f;

    @Override
    public final void onPreparing(VideoAssetView v) {
        new StringBuilder("onPlayerPreparing(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onSurfaceCreated(VideoAssetView v) {
        new StringBuilder("onPlayerSurfaceCreated(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView v) {
        new StringBuilder("onPlayerSurfaceDestroyed(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onUnprepared(VideoAssetView v) {
        new StringBuilder("onPlayerUnprepared(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onPrepared(VideoAssetView v) {
        new StringBuilder("onPlayerPrepared(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onFirstFrameRendered(VideoAssetView v) {
        new StringBuilder("onPlayerPlaybackFirstFrameRendered(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onBufferingStarted(VideoAssetView v) {
        new StringBuilder("onPlayerBufferingStarted(").append(v.hashCode()).append(")");
    }

    @Override
    public final void onBufferingFinished(VideoAssetView v) {
        new StringBuilder("onPlayerBufferingFinished(").append(v.hashCode()).append(")");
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
    public final void onSeekStarted(VideoAssetView v, int ms) {
        new StringBuilder("onPlayerSeekStarted(").append(v.hashCode()).append(", ").append(ms).append(")");
    }

    @Override
    public final void onPlaybackProgress(VideoAssetView v, long total, long current) {
        // When total is 0 and current is 0 the ratio is NaN, and only the total == current test
        // below can match.
        float progress = ((float) current) / ((float) total);
        // Reports only when progress goes backwards, as after a seek or restart, rises by at least
        // 0.1, or reaches the end. With lastProgress 0.30, a ratio of 0.38 is skipped and 0.41 is
        // reported.
        if (progress < lastProgress || progress - lastProgress >= 0.1f || total == current) {
            new StringBuilder("onPlayerPlaybackProgress(").append(v.hashCode()).append(", ").append(total).append(", ").append(current).append(")");
            lastProgress = progress;
        }
    }
}
