/*
 * Finds the title and speed slider of a SpeedControlsView by id and casts each to its field type.
 * A missing id fails with the field description. unbind clears both fields.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SpeedControlsView$$ViewBinder<T extends SpeedControlsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.speed_title, "field 'title'");
    target.title = finder.castView(view, R.id.speed_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.speed_controls_slider, "field 'speedSlider'");
    target.speedSlider = finder.castView(view, R.id.speed_controls_slider, "field 'speedSlider'");
  }

  /**
   * After unbind, both fields are null.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.speedSlider = null;
  }
}
