/*
 * Binds a tag row holder's text field to the view with id text, failing if the layout lacks that
 * view, and nulls the field again on unbind.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AutoCompleteTagsAdapter$TagViewHolder$$ViewBinder<T extends AutoCompleteTagsAdapter.TagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.text = null;
  }
}
