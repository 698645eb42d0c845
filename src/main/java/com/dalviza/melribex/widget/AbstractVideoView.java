package com.dalviza.melribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalviza.melribex.model.Melribex;

public abstract class AbstractVideoView extends FrameLayout {
    public AbstractVideoView(Context context) {
        // Each constructor funnels into the three-argument one, so FrameLayout receives a null
        // AttributeSet and a zero default style unless the caller passes its own.
        this(context, null);
    }

    public AbstractVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @android.annotation.TargetApi(21)
    public AbstractVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void setMelribex(Melribex melribex);

    /**
     * Starts or resumes playback. A view that has no play of its own resumes; every view
     * overrides play() or resume() (or both).
     */
    public void play() {
        resume();
    }

    /**
     * Resumes paused playback. A view that has no resume of its own plays, which also resumes
     * from a pause.
     */
    public void resume() {
        play();
    }

    public abstract void pause();

    public abstract void stop();

    /**
     * Plays again from the current state: the base stops and plays from the start.
     */
    public void restart() {
        stop();
        play();
    }

    /**
     * Called when the hosting screen starts; the base has nothing to prepare.
     */
    public void onStart() {
    }

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract boolean isCompleted();

    public abstract boolean isPreparing();

    public abstract long getCurrentPosition();

    public abstract void seekTo(int timeInMs);

    /**
     * Moves the playback back by the given fraction of the clip's length (forward when negative).
     * Returns whether the view could seek; the base cannot.
     */
    public boolean seekToFraction(float fraction) {
        return false;
    }

    /**
     * The fraction (0..1) of the clip played. Views implement this or getPlaybackProgress().
     */
    public float getProgress() {
        return getPlaybackProgress();
    }

    /**
     * The fraction (0..1) of the clip played. Views implement this or getProgress().
     */
    public float getPlaybackProgress() {
        return getProgress();
    }

    public enum State {
        ERROR,
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        COMPLETED,
        STOPPED,
    }

    /**
     * Told about the playback of the view.
     */
    public interface Listener {
        /** The video is being prepared or buffers. */
        void onLoading();

        /** The player went back to its start state. */
        void onVideoReset();

        /** Playback started for the first time after preparing. */
        void onPlaybackStarted();

        /** Playback (re)started in the view v. */
        void onPlaybackStarted(AbstractVideoView v);

        /** Playback paused; loading is true when the pause follows a seek. */
        void onPaused(boolean loading);

        void onStopped();

        void onCompleted();

        /** position and total in milliseconds. */
        void onProgress(int position, int total);

        /** percent of the video buffered. */
        void onBufferingUpdate(int percent);
    }

    /**
     * A Listener that ignores every event; subclass it to handle some.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onLoading() {
        }

        @Override
        public void onVideoReset() {
        }

        @Override
        public void onPlaybackStarted() {
        }

        @Override
        public void onPlaybackStarted(AbstractVideoView v) {
        }

        @Override
        public void onPaused(boolean loading) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onProgress(int position, int total) {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }
    }

    public abstract void setListener(Listener listener);
}
