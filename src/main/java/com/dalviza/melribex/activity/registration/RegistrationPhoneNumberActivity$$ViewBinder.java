/*
 * Connects the views of the registration layout to the fields of a RegistrationPhoneNumberActivity
 * and releases them again. bind requires each view by id and casts only where the field type is
 * narrower than View. Here that excludes both nextButton and infoView. unbind nulls the same five
 * fields, so it must follow bind, and the views are unusable afterwards.
 */
package com.dalviza.melribex.activity.registration;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RegistrationPhoneNumberActivity$$ViewBinder<T extends RegistrationPhoneNumberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registration_next, "field 'next'");
    target.nextButton = view;
    view = finder.findRequiredView(source, R.id.registration_info, "field 'info'");
    // infoView is a plain View on this activity, so no cast is done; the activity only hides it.
    target.infoView = view;
    view = finder.findRequiredView(source, R.id.registration_prompt, "field 'prompt'");
    target.promptView = finder.castView(view, R.id.registration_prompt, "field 'prompt'");
    view = finder.findRequiredView(source, R.id.registration_input_status, "field 'inputStatus'");
    target.inputStatusView = finder.castView(view, R.id.registration_input_status, "field 'inputStatus'");
    view = finder.findRequiredView(source, R.id.registration_input_entry, "field 'inputEntry'");
    target.inputEntryView = finder.castView(view, R.id.registration_input_entry, "field 'inputEntry'");
  }

  /**
   * Drops every reference that bind set.
   */
  @Override public void unbind(T target) {
    target.nextButton = null;
    target.infoView = null;
    target.promptView = null;
    target.inputStatusView = null;
    target.inputEntryView = null;
  }
}
