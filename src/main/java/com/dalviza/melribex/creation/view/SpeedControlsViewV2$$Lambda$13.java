/*
 * Wraps a SpeedControlsViewV2 in a Consumer that takes a CreationSpeedController and sets the
 * view's slider progress from the controller's speed. The private constructor means create is the
 * only way to build one.
 */
package com.dalviza.melribex.creation.view;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.creation.CreationSpeedController;

final class SpeedControlsViewV2$$Lambda$13 implements Consumer {
    private final SpeedControlsViewV2 view;

    private SpeedControlsViewV2$$Lambda$13(SpeedControlsViewV2 view) {
        this.view = view;
    }

    public static Consumer create(SpeedControlsViewV2 view) {
        return new SpeedControlsViewV2$$Lambda$13(view);
    }

    // Moves the slider to the controller's current speed.
    @Override
    public final void accept(Object object) {
        CreationSpeedController creationSpeedController = (CreationSpeedController) object;
        // The position is capped at 1, inverted and scaled by the slider's max, then truncated to
        // int. For example, position 0.25 with max 100 gives (1 - 0.25) * 100 = 75, and any
        // position above 1 gives progress 0.
        int progress = (int) ((1.0f - Math.min(1.0f, CreationSpeedController.toSliderPosition(creationSpeedController.speed))) * this.view.speedSlider.getMax());
        this.view.speedSlider.setProgress(progress);
    }
}
