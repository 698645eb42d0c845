/*
 * Connects the views of the registration layout to the fields of a RegistrationPasswordActivity,
 * and later releases them. bind looks up each view by id through the Finder as a required view,
 * then casts it to the field's type wherever that field is narrower than View. unbind sets the
 * same five fields back to null. So bind must come first, and the fields must not be used after
 * unbind.
 */
package com.dalviza.melribex.activity.registration;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RegistrationPasswordActivity$$ViewBinder<T extends RegistrationPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // nextButton is declared as a plain View, so the found view is assigned without castView. The
    // quoted description is the text the Finder uses when the id is not found.
    view = finder.findRequiredView(source, R.id.registration_next, "field 'next'");
    target.nextButton = view;
    view = finder.findRequiredView(source, R.id.registration_info, "field 'info'");
    target.infoView = finder.castView(view, R.id.registration_info, "field 'info'");
    view = finder.findRequiredView(source, R.id.registration_prompt, "field 'prompt'");
    target.promptView = finder.castView(view, R.id.registration_prompt, "field 'prompt'");
    view = finder.findRequiredView(source, R.id.registration_input_status, "field 'inputStatus'");
    target.inputStatusView = finder.castView(view, R.id.registration_input_status, "field 'inputStatus'");
    view = finder.findRequiredView(source, R.id.registration_input_entry, "field 'inputEntry'");
    target.inputEntryView = finder.castView(view, R.id.registration_input_entry, "field 'inputEntry'");
  }

  /**
   * Clears every field that bind set, so the activity no longer keeps references to the views.
   */
  @Override public void unbind(T target) {
    target.nextButton = null;
    target.infoView = null;
    target.promptView = null;
    target.inputStatusView = null;
    target.inputEntryView = null;
  }
}
