/*
 * Wraps an EffectsControlsView as a Consumer that ignores its argument and, when the view's speed
 * panel holds a speed controller, passes that controller to a callback made for the panel.
 */
package com.dalviza.melribex.creation.view;

import com.annimon.stream.function.Consumer;

public final class SpeedControlsConsumer implements Consumer
{
    private final EffectsControlsView view;

    private SpeedControlsConsumer(final EffectsControlsView view)
    {
        this.view = view;
    }

    public static Consumer create(final EffectsControlsView effectsControlsView)
    {
        return new SpeedControlsConsumer(effectsControlsView);
    }

    @Override
    public void accept(final Object o)
    {
        final SpeedControlsViewV2 speedControlsViewV2 = this.view.speedControls;
        speedControlsViewV2.speedController.ifPresent(SpeedControlsViewV2$$Lambda$13.create(speedControlsViewV2));
    }
}
