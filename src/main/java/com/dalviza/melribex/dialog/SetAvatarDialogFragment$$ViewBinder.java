/*
 * Binds the dialog's description text and done button from the inflated layout into the fragment's
 * fields, and clears them on unbind.
 */
package com.dalviza.melribex.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SetAvatarDialogFragment$$ViewBinder<T extends SetAvatarDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Both lookups are required, so a layout missing either id fails here instead of leaving a field
   * null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.done, "field 'doneBtn'");
    target.doneButton = view;
  }

  /**
   * Dropping both references releases the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.descriptionView = null;
    target.doneButton = null;
  }
}
