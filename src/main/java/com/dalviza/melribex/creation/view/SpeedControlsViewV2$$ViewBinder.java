/*
 * Binds the speed slider of a SpeedControlsViewV2 by its layout id, and clears it again on unbind.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * Copies the slider view from the inflated layout into the target's field.
 */
public class SpeedControlsViewV2$$ViewBinder<T extends SpeedControlsViewV2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The required lookup fails, naming the field, when the source has no view with this id.
    view = finder.findRequiredView(source, R.id.speed_controls_slider, "field 'speedSlider'");
    target.speedSlider = finder.castView(view, R.id.speed_controls_slider, "field 'speedSlider'");
  }

  @Override public void unbind(T target) {
    target.speedSlider = null;
  }
}
