/*
 * Starts presenter music playback for an AudioInfo at a speed that is the inverse of rate, so rate
 * 2 passes 0.5.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.music.AudioInfo;

public final class PlayMusicConsumer implements Consumer {
    private final CameraDisplay display;
    private final double rate;

    private PlayMusicConsumer(CameraDisplay display, double rate) {
        this.display = display;
        this.rate = rate;
    }

    public static Consumer create(CameraDisplay display, double rate) {
        return new PlayMusicConsumer(display, rate);
    }

    @Override
    public final void accept(Object o) {
        AudioInfo audioInfo = (AudioInfo) o;
        // The start position is the music used by earlier clips plus the track's own offset. An
        // argument that is not an AudioInfo fails the cast.
        display.presenter.playMusic(audioInfo.path, 1 / rate, display.musicOffsetMillis + audioInfo.offset, audioInfo.offset, new float[0]);
    }
}
