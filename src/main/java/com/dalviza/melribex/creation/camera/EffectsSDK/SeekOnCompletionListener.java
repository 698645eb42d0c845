/*
 * Loops the preview player back to the chosen music offset whenever playback completes.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.media.MediaPlayer;

public final class SeekOnCompletionListener implements MediaPlayer.OnCompletionListener {
    private final CameraDisplay display;

    private SeekOnCompletionListener(CameraDisplay display) {
        this.display = display;
    }

    public static MediaPlayer.OnCompletionListener create(CameraDisplay display) {
        return new SeekOnCompletionListener(display);
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // Requires music to be set, because get on an empty Optional throws.
        display.mediaPlayer.seekTo((int) display.music.get().offset);
    }
}
