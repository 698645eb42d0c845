/*
 * Copies the registration screen's views into the fields of RegistrationUsernameActivity and later
 * clears them. bind looks up each view by id and fails with the quoted field name if one is
 * missing. It casts the views whose fields need a specific widget type, and unbind nulls the same
 * six fields.
 */
package com.dalviza.melribex.activity.registration;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class RegistrationUsernameActivity$$ViewBinder<T extends RegistrationUsernameActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * nextButton and infoView are plain View fields, so only the other four lookups go through
   * castView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registration_next, "field 'next'");
    target.nextButton = view;
    view = finder.findRequiredView(source, R.id.registration_info, "field 'info'");
    target.infoView = view;
    view = finder.findRequiredView(source, R.id.registration_prompt, "field 'prompt'");
    target.promptView = (TextView) finder.castView(view, R.id.registration_prompt, "field 'prompt'");
    view = finder.findRequiredView(source, R.id.registration_input_status, "field 'inputStatus'");
    target.inputStatusView = (TextView) finder.castView(view, R.id.registration_input_status, "field 'inputStatus'");
    view = finder.findRequiredView(source, R.id.registration_input_entry, "field 'inputEntry'");
    target.inputEntry = (EditText) finder.castView(view, R.id.registration_input_entry, "field 'inputEntry'");
    view = finder.findRequiredView(source, R.id.registration_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.registration_progress_bar, "field 'progressBar'");
  }

  /**
   * Nulling the fields drops the activity's references to the view tree, so touching them before
   * another bind would fail.
   */
  @Override public void unbind(T target) {
    target.nextButton = null;
    target.infoView = null;
    target.promptView = null;
    target.inputStatusView = null;
    target.inputEntry = null;
    target.progressBar = null;
  }
}
