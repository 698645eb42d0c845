package com.dalviza.melribex.player;

import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Every VideoListener callback is an empty no-op, so subclasses override only the events they
 * need. The class is not abstract, so an instance also works as a listener that ignores every
 * event.
 */
public class AbstractVideoListener implements VideoAssetView.VideoListener {
    @Override public void onSurfaceCreated(VideoAssetView v) {

    }

    @Override public void onPreparing(final VideoAssetView v) {

    }

    @Override public void onPrepared(final VideoAssetView v) {

    }

    @Override public void onPlaybackStarted(final VideoAssetView v) {

    }

    @Override public void onPlaybackPaused(final VideoAssetView v) {

    }

    @Override public void onFirstFrameRendered(final VideoAssetView v) {

    }

    @Override public void onPlaybackProgress(final VideoAssetView v, long duration, long position) {

    }

    @Override public void onPlaybackCompleted(final VideoAssetView v) {

    }

    @Override public void onBufferingStarted(final VideoAssetView v) {

    }

    @Override public void onBufferingFinished(final VideoAssetView v) {

    }

    @Override public void onSeekStarted(final VideoAssetView v, int ms) {

    }

    @Override public void onUnprepared(final VideoAssetView newView) {

    }

    @Override public void onSurfaceDestroyed(VideoAssetView v) {

    }

    @Override public void onAssetReady(final Melribex f, final Asset a) {

    }
}
