/*
 * Polls a MediaPlayerControl on the main thread every 100 ms and passes its duration and position
 * to progressListener, from start() until stop().
 */
package com.dalviza.melribex.player;

import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPlayerProgressHelper implements Runnable {

    public OnProgressListener progressListener;

    private final Handler handler;
    private final MediaController.MediaPlayerControl control;

    /**
     * Makes start() idempotent. A second start() while running fails the compare-and-set, so only
     * one chain of posts runs at a time.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public VideoPlayerProgressHelper(MediaController.MediaPlayerControl control) {
        this(new Handler(Looper.getMainLooper()), control);
    }

    private VideoPlayerProgressHelper(Handler handler, MediaController.MediaPlayerControl control) {
        this.handler                = handler;
        this.control                = control;
    }

    public final void start() {
        if (! running.compareAndSet(false, true)) return;

        handler.postDelayed(this, 100);
    }

    public final void stop() {
        // The pending run is removed; a run already under way sees the cleared flag and does not
        // repost.
        running.set(false);
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Guards against a run that was already dequeued when stop() cleared the flag.
        if ( ! running.get()) return;

        // With no listener set, polling goes on but nothing is reported.
        if (progressListener != null) progressListener.onProgress(control.getDuration(), control.getCurrentPosition());

        // Each run schedules the next one, which keeps the chain going.
        handler.postDelayed(this, 100);
    }

//
// INTERFACES
//

    public interface OnProgressListener { void onProgress(long duration, long position); }

}
