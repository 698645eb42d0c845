/*
 * Finds each of the four required child views of a NeedsPermissionsView in the source by resource
 * id and stores them in the target's fields, casting the title, text and button to their declared
 * types. A missing id makes findRequiredView fail, and the failure names the given field
 * description. unbind sets the same four fields back to null.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class NeedsPermissionsView$$ViewBinder<T extends NeedsPermissionsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The divider is stored without a cast because its field is a plain View.
    view = finder.findRequiredView(source, R.id.needs_permissions_divider, "field 'reasonDivider'");
    target.reasonDivider = view;
    view = finder.findRequiredView(source, R.id.needs_permission_title, "field 'reasonTitle'");
    target.reasonTitle = finder.castView(view, R.id.needs_permission_title, "field 'reasonTitle'");
    view = finder.findRequiredView(source, R.id.needs_permissions_text, "field 'reasonText'");
    target.reasonText = finder.castView(view, R.id.needs_permissions_text, "field 'reasonText'");
    view = finder.findRequiredView(source, R.id.needs_permissions_button, "field 'requestPermission'");
    target.requestPermission = finder.castView(view, R.id.needs_permissions_button, "field 'requestPermission'");
  }

  @Override public void unbind(T target) {
    target.reasonDivider = null;
    target.reasonTitle = null;
    target.reasonText = null;
    target.requestPermission = null;
  }
}
