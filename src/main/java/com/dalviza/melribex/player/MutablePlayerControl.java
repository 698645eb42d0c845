/*
 * Adapts an ExoPlayer to MediaController.MediaPlayerControl. Playing means the player's
 * playWhenReady flag, and positions and durations are reported as ints, with an unknown duration
 * of -1 mapped to 0. Seeks are clamped to the known duration. The player field must be assigned
 * before any method other than the can* queries is called.
 */
package com.dalviza.melribex.player;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

public class MutablePlayerControl implements MediaController.MediaPlayerControl {
    ExoPlayer player;
    /**
     * Decides what start() does: when false, start() leaves the player paused, so isPlaying()
     * stays false.
     */
    public  boolean playWhenReady = true;

    @Override public boolean canPause() {
        return true;
    }

    @Override public boolean canSeekBackward() {
        return true;
    }

    @Override public boolean canSeekForward() {
        return true;
    }

    @Override public int getAudioSessionId() {
        throw new UnsupportedOperationException();
    }

    @Override public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override public int getCurrentPosition() {
        // Casts the long position to int, so positions beyond Integer.MAX_VALUE milliseconds would
        // wrap.
        return player.getDuration() == -1L ? 0 : ((int) player.getCurrentPosition());
    }

    @Override public int getDuration() {
        return player.getDuration() == -1L ? 0 : ((int) player.getDuration());
    }

    /**
     * Reports ExoPlayer's intent to play, so this is also true while the player is buffering.
     */
    @Override public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override public void start() {
        if (playWhenReady) {
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(false);
        }
    }

    @Override public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Clamps into [0, getDuration()]. With a duration of 10000, seekTo(-5) goes to 0 and
     * seekTo(12000) to 10000. With an unknown duration it always seeks to 0.
     */
    @Override public void seekTo(int i) {
        long pos = (player.getDuration() == -1L) ? 0
                : Math.min(Math.max(0, i), getDuration());
        player.seekTo(pos);
    }
}
