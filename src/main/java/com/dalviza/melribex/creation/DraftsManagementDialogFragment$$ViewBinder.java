/*
 * Binds DraftsManagementDialogFragment's views from a source through the ButterKnife finder.
 * Close, discard and spinner are stored as plain Views, and only the drafts grid is cast to its
 * field type. Each lookup is required, so a missing id fails inside the finder with the given
 * description. unbind nulls all four fields.
 */
package com.dalviza.melribex.creation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class DraftsManagementDialogFragment$$ViewBinder<T extends DraftsManagementDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drafts_management_close, "field 'close'");
    target.closeButton = view;
    view = finder.findRequiredView(source, R.id.drafts_management_discard, "field 'discard'");
    target.discardButton = view;
    view = finder.findRequiredView(source, R.id.drafts_management_drafts_grid, "field 'draftsGrid'");
    target.draftsGrid = finder.castView(view, R.id.drafts_management_drafts_grid, "field 'draftsGrid'");
    view = finder.findRequiredView(source, R.id.drafts_management_indeterminate_spinner, "field 'indeterminateSpinner'");
    target.indeterminateSpinner = view;
  }

  @Override public void unbind(T target) {
    target.closeButton = null;
    target.discardButton = null;
    target.draftsGrid = null;
    target.indeterminateSpinner = null;
  }
}
