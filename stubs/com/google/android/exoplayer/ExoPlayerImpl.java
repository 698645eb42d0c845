/*
 * Part of the stand-in for ExoPlayer r1 (not served): the player that ExoPlayer.Factory makes.
 * It runs the TrackRenderers on its own playback thread as r1 does: prepares them, enables the
 * first track of each, moves through PREPARING, BUFFERING, READY and ENDED as they report,
 * keeps the playback position on its own clock, and delivers messages and seeks. Listener
 * calls go to the thread that made the player.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the renderers on a HandlerThread of its own: prepare, seeks, messages and play or pause are
 * posted there, and a work loop reposted every 10 ms, or every 100 ms when ready and paused,
 * advances the renderers and moves the state through PREPARING, BUFFERING, READY and ENDED. The
 * calling thread reads state, position, duration and buffered position from volatile fields that
 * the playback thread writes. Listener calls are posted to the creating thread's looper. Errors
 * reset the renderers and drop the player back to IDLE.
 */
final class ExoPlayerImpl implements ExoPlayer {
    private static final int WORK_INTERVAL_MS = 10;
    private static final int IDLE_INTERVAL_MS = 100;

    private final int rendererCount;
    private final Handler eventHandler;
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    // Written on the playback thread, read anywhere.
    private volatile int playbackState = STATE_IDLE;
    private volatile long positionUs;
    private volatile long durationUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile long bufferedPositionUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile MediaFormat[][] trackFormats;

    // Set on the calling thread.
    private volatile boolean playWhenReady;

    // Playback thread only.
    private TrackRenderer[] renderers;
    private boolean clockRunning;
    private long clockBasePositionUs;
    private long clockBaseElapsedUs;
    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            doSomeWork();
        }
    };

    /**
     * minBufferMs and minRebufferMs are ignored here, so READY needs only every enabled renderer
     * to report isReady; r1 also waits until that much media is buffered ahead of the position
     * before leaving BUFFERING.
     */
    ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
        this.rendererCount = rendererCount;
        // Falls back to the main looper when the creating thread has none; r1's player builds its
        // event Handler on the calling thread's looper and so fails on a thread without one.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
        this.playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler", Process.THREAD_PRIORITY_AUDIO);
        this.playbackThread.start();
        this.playbackHandler = new Handler(playbackThread.getLooper());
    }

    @Override
    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... newRenderers) {
        if (newRenderers.length > rendererCount) {
            throw new IllegalArgumentException("more renderers than the player was made for");
        }
        trackFormats = new MediaFormat[newRenderers.length][0];
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                resetInternal();
                renderers = newRenderers.clone();
                positionUs = 0;
                setState(STATE_PREPARING);
                doSomeWork();
            }
        });
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        MediaFormat[][] formats = trackFormats;
        return formats == null || rendererIndex >= formats.length ? 0 : formats[rendererIndex].length;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return trackFormats[rendererIndex][trackIndex];
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        final int state = playbackState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playWhenReady && playbackState == STATE_READY) {
                        startRenderers();
                    } else if (!playWhenReady) {
                        stopRenderers();
                    }
                } catch (ExoPlaybackException e) {
                    onError(e);
                }
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayWhenReadyCommitted();
                        }
                    }
                });
                scheduleWork(0);
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(final long positionMs) {
        positionUs = positionMs * 1000;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                seekToInternal(positionMs * 1000);
            }
        });
    }

    @Override
    public void stop() {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                resetInternal();
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void release() {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                resetInternal();
                setState(STATE_IDLE);
            }
        });
        playbackThread.quit();
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public long getDuration() {
        long duration = durationUs;
        return duration == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : duration / 1000;
    }

    @Override
    public long getCurrentPosition() {
        return positionUs / 1000;
    }

    @Override
    public int getBufferedPercentage() {
        long duration = durationUs;
        long buffered = bufferedPositionUs;
        if (duration == TrackRenderer.UNKNOWN_TIME_US || duration == 0
                || buffered == TrackRenderer.UNKNOWN_TIME_US) {
            return 0;
        }
        long percent = buffered * 100 / duration;
        return (int) Math.max(0, Math.min(100, percent));
    }

    // Playback thread.

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            onError(e);
        }
        scheduleWork(0);
    }

    private void runBlocking(final Runnable runnable) {
        if (Looper.myLooper() == playbackThread.getLooper()) {
            runnable.run();
            return;
        }
        if (!playbackThread.isAlive()) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void scheduleWork(long delayMs) {
        playbackHandler.removeCallbacks(workRunnable);
        if (delayMs == 0) {
            playbackHandler.post(workRunnable);
        } else {
            playbackHandler.postDelayed(workRunnable, delayMs);
        }
    }

    private long elapsedRealtimeUs() {
        return SystemClock.elapsedRealtime() * 1000;
    }

    /**
     * The position comes only from elapsed real time since the last setClock, whereas r1 takes it
     * from an enabled renderer that supplies its own media clock, such as its audio renderer, when
     * one exists.
     */
    private long clockPositionUs() {
        return clockRunning ? clockBasePositionUs + (elapsedRealtimeUs() - clockBaseElapsedUs) : clockBasePositionUs;
    }

    private void setClock(long position) {
        clockBasePositionUs = position;
        clockBaseElapsedUs = elapsedRealtimeUs();
    }

    private void startRenderers() throws ExoPlaybackException {
        if (!clockRunning) {
            setClock(positionUs);
            clockRunning = true;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.getState() == TrackRenderer.STATE_ENABLED) {
                renderer.start();
            }
        }
    }

    private void stopRenderers() throws ExoPlaybackException {
        if (clockRunning) {
            setClock(clockPositionUs());
            clockRunning = false;
        }
        if (renderers == null) {
            return;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.getState() == TrackRenderer.STATE_STARTED) {
                renderer.stop();
            }
        }
    }

    private void doSomeWork() {
        if (renderers == null || playbackState == STATE_IDLE) {
            return;
        }
        try {
            if (playbackState == STATE_PREPARING) {
                if (!prepareRenderers()) {
                    scheduleWork(WORK_INTERVAL_MS);
                    return;
                }
            }
            if (playbackState == STATE_ENDED) {
                return;
            }
            positionUs = clockPositionUs();
            long elapsedUs = elapsedRealtimeUs();
            boolean allReady = true;
            boolean allEnded = true;
            long buffered = durationUs;
            boolean bufferedKnown = true;
            for (TrackRenderer renderer : renderers) {
                if (renderer == null || renderer.getState() < TrackRenderer.STATE_ENABLED) {
                    continue;
                }
                renderer.doSomeWork(positionUs, elapsedUs);
                allEnded = allEnded && renderer.isEnded();
                allReady = allReady && renderer.isReady();
                renderer.maybeThrowError();
                long rendererBuffered = renderer.getBufferedPositionUs();
                if (rendererBuffered == TrackRenderer.UNKNOWN_TIME_US) {
                    bufferedKnown = false;
                } else if (rendererBuffered != TrackRenderer.END_OF_TRACK_US) {
                    buffered = buffered == TrackRenderer.UNKNOWN_TIME_US
                            ? rendererBuffered : Math.min(buffered, rendererBuffered);
                }
            }
            bufferedPositionUs = bufferedKnown ? buffered : TrackRenderer.UNKNOWN_TIME_US;
            long duration = durationUs;
            if (duration != TrackRenderer.UNKNOWN_TIME_US && positionUs > duration) {
                positionUs = duration;
            }
            if (allEnded) {
                stopRenderers();
                setState(STATE_ENDED);
                return;
            }
            if (playbackState == STATE_BUFFERING && allReady) {
                setState(STATE_READY);
                if (playWhenReady) {
                    startRenderers();
                }
            } else if (playbackState == STATE_READY && !allReady) {
                stopRenderers();
                setState(STATE_BUFFERING);
            }
            scheduleWork(playbackState == STATE_READY && !playWhenReady ? IDLE_INTERVAL_MS : WORK_INTERVAL_MS);
        } catch (ExoPlaybackException e) {
            onError(e);
        } catch (RuntimeException e) {
            onError(new ExoPlaybackException(e));
        }
    }

    /** Prepares what is not prepared yet; true once every renderer is prepared and enabled. */
    private boolean prepareRenderers() throws ExoPlaybackException {
        boolean allPrepared = true;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.getState() == TrackRenderer.STATE_UNPREPARED) {
                if (renderer.prepare(positionUs) == TrackRenderer.STATE_UNPREPARED) {
                    renderer.maybeThrowError();
                    allPrepared = false;
                }
            }
        }
        if (!allPrepared) {
            return false;
        }
        MediaFormat[][] formats = new MediaFormat[renderers.length][];
        long duration = 0;
        boolean durationKnown = true;
        for (int i = 0; i < renderers.length; i++) {
            TrackRenderer renderer = renderers[i];
            int count = renderer == null ? 0 : renderer.getTrackCount();
            formats[i] = new MediaFormat[count];
            for (int track = 0; track < count; track++) {
                formats[i][track] = renderer.getFormat(track);
            }
            if (count == 0) {
                continue;
            }
            long rendererDuration = renderer.getDurationUs();
            if (rendererDuration == TrackRenderer.UNKNOWN_TIME_US) {
                durationKnown = false;
            } else if (rendererDuration != TrackRenderer.MATCH_LONGEST_US) {
                duration = Math.max(duration, rendererDuration);
            }
            renderer.enable(0, positionUs, false);
        }
        trackFormats = formats;
        durationUs = durationKnown ? duration : TrackRenderer.UNKNOWN_TIME_US;
        setClock(positionUs);
        setState(STATE_BUFFERING);
        return true;
    }

    private void seekToInternal(long newPositionUs) {
        positionUs = newPositionUs;
        setClock(newPositionUs);
        if (renderers == null || playbackState == STATE_IDLE || playbackState == STATE_PREPARING) {
            return;
        }
        try {
            stopRenderers();
            for (TrackRenderer renderer : renderers) {
                if (renderer != null && renderer.getState() >= TrackRenderer.STATE_ENABLED) {
                    renderer.seekTo(newPositionUs);
                }
            }
            setState(STATE_BUFFERING);
            scheduleWork(0);
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    private void resetInternal() {
        playbackHandler.removeCallbacks(workRunnable);
        clockRunning = false;
        if (renderers != null) {
            for (TrackRenderer renderer : renderers) {
                if (renderer == null) {
                    continue;
                }
                try {
                    if (renderer.getState() == TrackRenderer.STATE_STARTED) {
                        renderer.stop();
                    }
                    if (renderer.getState() == TrackRenderer.STATE_ENABLED) {
                        renderer.disable();
                    }
                    renderer.release();
                } catch (ExoPlaybackException | RuntimeException e) {
                    // A renderer that fails to let go is dropped all the same.
                }
            }
        }
        renderers = null;
        trackFormats = null;
        durationUs = TrackRenderer.UNKNOWN_TIME_US;
        bufferedPositionUs = TrackRenderer.UNKNOWN_TIME_US;
    }

    private void onError(final ExoPlaybackException error) {
        resetInternal();
        setState(STATE_IDLE);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setState(final int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
