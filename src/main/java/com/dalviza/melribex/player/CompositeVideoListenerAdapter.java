package com.dalviza.melribex.player;

import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;

import java.util.ArrayList;
import java.util.List;

/**
 * General video listener adapter that can fan video callbacks out to
 * multiple listeners.
 */
public class CompositeVideoListenerAdapter implements VideoAssetView.VideoListener {

    /**
     * Listeners run in list order on the caller's thread. One that throws stops the loop, so later
     * listeners miss that event. Adding to this ArrayList during a dispatch throws
     * ConcurrentModificationException.
     */
    final List<VideoAssetView.VideoListener> listeners = new ArrayList<>();

    /**
     * The logging listener is always first, so it sees every event before any listener added
     * later.
     */
    public CompositeVideoListenerAdapter() {
        listeners.add(new LoggingVideoListenerAdapter());
    }

    @Override
    public final void onPreparing(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPreparing(v);
        }
    }

    @Override
    public final void onSurfaceCreated(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSurfaceCreated(v);
        }
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSurfaceDestroyed(v);
        }
    }

    @Override
    public final void onUnprepared(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onUnprepared(v);
        }
    }

    @Override
    public final void onPrepared(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPrepared(v);
        }
    }

    @Override
    public final void onFirstFrameRendered(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onFirstFrameRendered(v);
        }
    }

    @Override
    public final void onBufferingStarted(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onBufferingStarted(v);
        }
    }

    @Override
    public final void onBufferingFinished(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onBufferingFinished(v);
        }
    }

    @Override
    public final void onPlaybackStarted(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaybackStarted(v);
        }
    }

    @Override
    public final void onPlaybackPaused(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaybackPaused(v);
        }
    }

    @Override
    public final void onPlaybackCompleted(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaybackCompleted(v);
        }
    }

    @Override
    public final void onSeekStarted(VideoAssetView v, int ms) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSeekStarted(v, ms);
        }
    }

    /**
     * Arguments pass through unchanged, total first and then the current position.
     */
    @Override
    public final void onPlaybackProgress(VideoAssetView v, long total, long current) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaybackProgress(v, total, current);
        }
    }

    @Override public final void onAssetReady(final Melribex melribex, final Asset asset) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onAssetReady(melribex, asset);
        }
    }
}
