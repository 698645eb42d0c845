package com.dalviza.melribex.creation.view;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.creation.CreationSpeedController;

/**
 * Moves the speed slider of the effects sheet to the speed of the given CreationSpeedController.
 * Does nothing when the sheet has no speed controls.
 */
public final class EffectsControlsView$$Lambda$20 implements Consumer {
    private final EffectsControlsView arg$1;

    private EffectsControlsView$$Lambda$20(EffectsControlsView effectsControlsView) {
        this.arg$1 = effectsControlsView;
    }

    public static Consumer lambdaFactory$(EffectsControlsView effectsControlsView) {
        return new EffectsControlsView$$Lambda$20(effectsControlsView);
    }

    @Override
    public void accept(Object obj) {
        SpeedControlsViewV2 speedControls = this.arg$1.speedControls;
        if (speedControls == null || speedControls.speedSlider == null) {
            return;
        }
        // The slider runs inverted: a position of 0.3 gives p = 0.7, and progress 70 of 100.
        float p = 1.0f - Math.min(1.0f, CreationSpeedController.toSliderPosition(((CreationSpeedController) obj).speed));
        speedControls.speedSlider.setProgress((int) (((float) speedControls.speedSlider.getMax()) * p));
    }
}
