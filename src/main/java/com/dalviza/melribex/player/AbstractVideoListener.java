/*
 * Implements every VideoAssetView.VideoListener callback as an empty method, so a subclass such as
 * LoggingVideoListenerAdapter overrides only the events it needs and inherits do-nothing handlers
 * for the rest.
 */
package com.dalviza.melribex.player;

import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * The class is not declared abstract, so an instance can also serve directly as a listener that
 * ignores every event.
 */
public class AbstractVideoListener implements VideoAssetView.VideoListener {
    @Override public void onSurfaceAvailable(VideoAssetView v) {

    }

    @Override public void onVideoEnded(final VideoAssetView v) {

    }

    @Override public void onPlaybackReady(final VideoAssetView v) {

    }

    @Override public void onPlaybackStarted(final VideoAssetView v) {

    }

    @Override public void onPlaybackPaused(final VideoAssetView v) {

    }

    @Override public void onFirstFrameRendered(final VideoAssetView v) {

    }

    /**
     * Receives the position first and the duration second, the same order
     * CompositeVideoListenerAdapter forwards.
     */
    @Override public void onProgress(final VideoAssetView v, long position, long duration) {

    }

    @Override public void onPlaybackCompleted(final VideoAssetView v) {

    }

    @Override public void onBuffering(final VideoAssetView v) {

    }

    @Override public void onPlaying(final VideoAssetView v) {

    }

    @Override public void onSeekTo(final VideoAssetView v, int ms) {

    }

    @Override public void onStopped(final VideoAssetView newView) {

    }

    @Override public void onSurfaceDestroyed(VideoAssetView v) {

    }

    /**
     * Unlike the other callbacks, this one receives the Melribex and its Asset instead of a view.
     */
    @Override public void onMelribexSet(final Melribex f, final Asset a) {

    }
}
