/*
 * Binds the survey dialog's close button, row list, text input and done button from the inflated
 * layout onto the fragment's fields by view id, and clears those fields again on unbind.
 */
package com.dalviza.melribex.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SurveyDialogFragment$$ViewBinder<T extends SurveyDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking one of these ids fails here with the
   * quoted field description rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.closeButton = finder.castView(view, R.id.close, "field 'close'");
    view = finder.findRequiredView(source, R.id.rows, "field 'rows'");
    target.rowsView = finder.castView(view, R.id.rows, "field 'rows'");
    view = finder.findRequiredView(source, R.id.how, "field 'how'");
    target.howInput = finder.castView(view, R.id.how, "field 'how'");
    view = finder.findRequiredView(source, R.id.done, "field 'done'");
    target.doneButton = finder.castView(view, R.id.done, "field 'done'");
  }

  /**
   * Nulling the fields stops the fragment from keeping references to views of a layout that has
   * been torn down.
   */
  @Override public void unbind(T target) {
    target.closeButton = null;
    target.rowsView = null;
    target.howInput = null;
    target.doneButton = null;
  }
}
