/*
 * Looks up each required child view of a ChooseRecordSpeedView by resource id, casts it to the
 * field's type and assigns it to the target's package-visible fields, and unbind clears the same
 * six fields. bind only works after the layout holding these ids has been inflated into source,
 * because findRequiredView fails when an id is absent; the description string names the field in
 * that failure.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ChooseRecordSpeedView$$ViewBinder<T extends ChooseRecordSpeedView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.speed_select_group, "field 'selectGroup'");
    target.selectGroup = finder.castView(view, R.id.speed_select_group, "field 'selectGroup'");
    view = finder.findRequiredView(source, R.id.epic_radio, "field 'epicRadio'");
    target.epicRadio = finder.castView(view, R.id.epic_radio, "field 'epicRadio'");
    view = finder.findRequiredView(source, R.id.slow_radio, "field 'slowRadio'");
    target.slowRadio = finder.castView(view, R.id.slow_radio, "field 'slowRadio'");
    view = finder.findRequiredView(source, R.id.normal_radio, "field 'normalRadio'");
    target.normalRadio = finder.castView(view, R.id.normal_radio, "field 'normalRadio'");
    view = finder.findRequiredView(source, R.id.fast_radio, "field 'fastRadio'");
    target.fastRadio = finder.castView(view, R.id.fast_radio, "field 'fastRadio'");
    view = finder.findRequiredView(source, R.id.hyper_radio, "field 'hyperRadio'");
    target.hyperRadio = finder.castView(view, R.id.hyper_radio, "field 'hyperRadio'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each reference lets the bound child views be released while the target object lives
    // on; listeners already set on those views are left as they are.
    target.selectGroup = null;
    target.epicRadio = null;
    target.slowRadio = null;
    target.normalRadio = null;
    target.fastRadio = null;
    target.hyperRadio = null;
  }
}
