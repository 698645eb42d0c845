/*
 * Fills CameraTimerView's timerText from the required R.id.timer_text TextView in the given
 * source, named 'timerText' for lookup errors, and nulls it on unbind.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class CameraTimerView$$ViewBinder<T extends CameraTimerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.timerText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timer_text, "field 'timerText'"), R.id.timer_text, "field 'timerText'");
  }

  @Override public void unbind(T target) {
    target.timerText = null;
  }
}
