/*
 * Fans each VideoAssetView callback out to the listeners in its list, in insertion order. The list
 * starts with a LoggingVideoListenerAdapter added by the constructor. Every override is final and
 * simply loops over the list, so behaviour is extended by adding listeners rather than by
 * overriding callbacks. A listener that throws stops delivery of that event to the listeners after
 * it.
 */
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
     * Package-visible so code in this package can add listeners. It is a plain ArrayList: adding a
     * listener from inside a callback, while a loop is iterating, throws
     * ConcurrentModificationException.
     */
    final List<VideoAssetView.VideoListener> listeners = new ArrayList<>();

    public CompositeVideoListenerAdapter() {
        // Added first, so the logging listener sees every event before any listener added later.
        listeners.add(new LoggingVideoListenerAdapter());
    }

    @Override
    public final void onVideoEnded(VideoAssetView v) {
        // Every callback below uses the same loop shape; a new callback must get its own loop
        // here, or added listeners never receive it.
        for (VideoAssetView.VideoListener l : listeners) {
            l.onVideoEnded(v);
        }
    }

    @Override
    public final void onSurfaceAvailable(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSurfaceAvailable(v);
        }
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSurfaceDestroyed(v);
        }
    }

    @Override
    public final void onStopped(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onStopped(v);
        }
    }

    @Override
    public final void onPlaybackReady(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaybackReady(v);
        }
    }

    @Override
    public final void onFirstFrameRendered(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onFirstFrameRendered(v);
        }
    }

    @Override
    public final void onBuffering(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onBuffering(v);
        }
    }

    @Override
    public final void onPlaying(VideoAssetView v) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onPlaying(v);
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
    public final void onSeekTo(VideoAssetView v, int ms) {
        // The ms value is forwarded unchanged; no clamping happens at this level.
        for (VideoAssetView.VideoListener l : listeners) {
            l.onSeekTo(v, ms);
        }
    }

    /**
     * Arguments pass through unchanged, the current position first and then the total.
     */
    @Override
    public final void onProgress(VideoAssetView v, long current, long total) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onProgress(v, current, total);
        }
    }

    /**
     * Passes the Melribex and the Asset together, in that order, to each listener.
     */
    @Override public final void onMelribexSet(final Melribex melribex, final Asset asset) {
        for (VideoAssetView.VideoListener l : listeners) {
            l.onMelribexSet(melribex, asset);
        }
    }
}
