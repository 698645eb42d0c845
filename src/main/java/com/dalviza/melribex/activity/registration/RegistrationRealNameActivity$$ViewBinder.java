/*
 * Binds the five views of RegistrationRealNameActivity from its inflated layout into the
 * activity's package-visible fields, and clears them again on unbind.
 */
package com.dalviza.melribex.activity.registration;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RegistrationRealNameActivity$$ViewBinder<T extends RegistrationRealNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a renamed id shows up at bind time.
    view = finder.findRequiredView(source, R.id.registration_next, "field 'next'");
    target.nextButton = view;
    view = finder.findRequiredView(source, R.id.registration_info, "field 'info'");
    target.infoView = view;
    view = finder.findRequiredView(source, R.id.registration_prompt, "field 'prompt'");
    // castView converts the found view to the field's declared type, here TextView; the two plain
    // View fields above need no cast.
    target.promptView = finder.castView(view, R.id.registration_prompt, "field 'prompt'");
    view = finder.findRequiredView(source, R.id.registration_input_status, "field 'inputStatus'");
    target.inputStatusView = finder.castView(view, R.id.registration_input_status, "field 'inputStatus'");
    view = finder.findRequiredView(source, R.id.registration_input_entry, "field 'inputEntry'");
    target.inputEntryView = finder.castView(view, R.id.registration_input_entry, "field 'inputEntry'");
  }

  /**
   * All five fields that bind sets are nulled here, so the two lists must stay in step when a view
   * is added.
   */
  @Override public void unbind(final T target) {
    target.nextButton = null;
    target.infoView = null;
    target.promptView = null;
    target.inputStatusView = null;
    target.inputEntryView = null;
  }
}
