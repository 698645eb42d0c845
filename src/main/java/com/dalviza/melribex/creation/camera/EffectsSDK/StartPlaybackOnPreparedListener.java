/*
 * Starts the prepared preview player at the music offset and sets up a ticker that reports
 * playback position relative to that offset on progressRelay. stopMusicPlayback cancels the
 * ticker.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class StartPlaybackOnPreparedListener implements MediaPlayer.OnPreparedListener {
    private final CameraDisplay display;

    private StartPlaybackOnPreparedListener(CameraDisplay display) {
        this.display = display;
    }

    public static MediaPlayer.OnPreparedListener create(CameraDisplay display) {
        return new StartPlaybackOnPreparedListener(display);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        display.mediaPlayer.start();
        display.mediaPlayer.seekTo((int) display.music.get().offset);

        // A ticker is created only when none is active, so repeated prepares don't stack
        // subscriptions.
        if (display.progressSubscription == null || display.progressSubscription.isUnsubscribed()) {
            // Ticks every 50 ms while the player plays.
            display.progressSubscription = Observable.interval(50L, TimeUnit.MILLISECONDS)
                    .filter(u -> display.mediaPlayer != null && display.mediaPlayer.isPlaying())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        // The value is position minus offset: at 12500 ms with offset 10000 the
                        // relay gets 2500. Because of the filter, nothing is emitted while the
                        // player is paused or stopped.
                        int musicDuration = display.mediaPlayer.getCurrentPosition() - (int) display.music.get().offset;
                        display.progressRelay.call(musicDuration);
                    },
                    error -> Log.e("Progress Update", "Failed to update progress"));

        }
    }
}
