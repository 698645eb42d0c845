/*
 * Binds a user row holder's avatar, title, body and verified badge fields to their views by
 * resource id, failing while binding when the layout lacks any of them. Unbind nulls all four
 * fields, so the holder drops its references to the row's views.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AutoCompleteUsersAdapter$UserViewHolder$$ViewBinder<T extends AutoCompleteUsersAdapter.UserViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.userAvatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = finder.castView(view, R.id.body, "field 'body'");
    // The badge is looked up as a required view like the rest, even though the adapter may hide
    // it; a hidden view still counts as present.
    view = finder.findRequiredView(source, R.id.verifiedBadge, "field 'verifiedBadge'");
    target.verifiedBadge = finder.castView(view, R.id.verifiedBadge, "field 'verifiedBadge'");
  }

  @Override public void unbind(T target) {
    target.userAvatar = null;
    target.title = null;
    target.body = null;
    target.verifiedBadge = null;
  }
}
