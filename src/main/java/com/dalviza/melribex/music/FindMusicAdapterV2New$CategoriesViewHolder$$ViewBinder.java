/*
 * Binds a CategoriesViewHolder to its layout through ButterKnife: bind looks up the required
 * categories_row_view view in the source and stores it, cast to the field's type, and unbind
 * clears that field so the holder drops its view reference.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapterV2New$CategoriesViewHolder$$ViewBinder<T extends FindMusicAdapterV2New.CategoriesViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.categories_row_view, "field 'categoriesRowView'");
    target.categoriesRowView = finder.castView(view, R.id.categories_row_view, "field 'categoriesRowView'");
  }

  @Override
  public void unbind(T target) {
    target.categoriesRowView = null;
  }
}
