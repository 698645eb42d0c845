/*
 * Fills CameraSpeedView's speedText from the required R.id.speed_text TextView in the given
 * source, named 'speedText' for lookup errors, and nulls it on unbind.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class CameraSpeedView$$ViewBinder<T extends CameraSpeedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.speedText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.speed_text, "field 'speedText'"), R.id.speed_text, "field 'speedText'");
  }

  @Override public void unbind(T target) {
    target.speedText = null;
  }
}
