/*
 * Binds the two header text views of a SectionViewHolder, titleFirst and title, by their required
 * ids, and clears both fields on unbind so the holder drops its view references.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapterV2New$SectionViewHolder$$ViewBinder<T extends FindMusicAdapterV2New.SectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, naming the field in the message.
    view = finder.findRequiredView(source, R.id.section_title_first, "field 'titleFirst'");
    target.titleFirst = finder.castView(view, R.id.section_title_first, "field 'titleFirst'");
    view = finder.findRequiredView(source, R.id.section_title, "field 'title'");
    target.title = finder.castView(view, R.id.section_title, "field 'title'");
  }

  @Override
  public void unbind(T target) {
    target.titleFirst = null;
    target.title = null;
  }
}
