/*
 * Consumer bound to one SpeedControlsView that moves the view's slider to match the speed of a
 * CreationSpeedController passed to accept.
 */
package com.dalviza.melribex.creation.view;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.creation.CreationSpeedController;

public final class SpeedControlsView$$Lambda$13 implements Consumer {
    private final SpeedControlsView arg$1;

    private SpeedControlsView$$Lambda$13(SpeedControlsView speedControlsView) {
        this.arg$1 = speedControlsView;
    }

    public static Consumer lambdaFactory$(SpeedControlsView speedControlsView) {
        return new SpeedControlsView$$Lambda$13(speedControlsView);
    }

    @Override
    public void accept(Object obj) {
        // The speed's slider position is capped at 1 and inverted, so with max 100 a position of
        // 0.25 gives progress 75.
        float p = 1.0f - Math.min(1.0f, CreationSpeedController.toSliderPosition(((CreationSpeedController) obj).speed));
        this.arg$1.speedSlider.setProgress((int) (((float) this.arg$1.speedSlider.getMax()) * p));
    }
}
