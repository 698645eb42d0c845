/*
 * Binds a CategoryViewHolder's title, icon and spacer views from the source by their required ids,
 * and unbind nulls all three fields so the holder no longer references them.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapterV2New$CategoryViewHolder$$ViewBinder<T extends FindMusicAdapterV2New.CategoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent from the
    // source.
    view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
    target.categoryTitle = finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.spacer, "field 'spacer'");
    // The spacer field is a plain View, so it is stored without a cast.
    target.spacer = view;
  }

  @Override
  public void unbind(T target) {
    target.categoryTitle = null;
    target.categoryIcon = null;
    target.spacer = null;
  }
}
