/*
 * A Consumer that ignores its argument and tells the display's presenter to stop music.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import com.annimon.stream.function.Consumer;

public final class StopMusicConsumer implements Consumer {
    private final CameraDisplay display;

    private StopMusicConsumer(CameraDisplay display) {
        this.display = display;
    }

    public static Consumer create(CameraDisplay display) {
        return new StopMusicConsumer(display);
    }

    @Override
    public final void accept(Object o) {
        display.presenter.stopMusic();
    }
}
