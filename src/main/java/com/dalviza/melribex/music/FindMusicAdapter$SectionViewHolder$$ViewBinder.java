/*
 * Finds the two header title views of a section row by resource id, casts each to the holder's
 * field type and assigns it, with findRequiredView failing if either is absent; unbind clears both
 * fields so the holder drops those views.
 */
package com.dalviza.melribex.music;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindMusicAdapter$SectionViewHolder$$ViewBinder<T extends FindMusicAdapter.SectionViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.section_title_first, "field 'titleFirst'");
        target.titleFirstText = finder.castView(view, R.id.section_title_first, "field 'titleFirst'");
        view = finder.findRequiredView(source, R.id.section_title, "field 'title'");
        target.titleText = finder.castView(view, R.id.section_title, "field 'title'");
    }

    @Override public void unbind(T target) {
        target.titleFirstText = null;
        target.titleText = null;
    }
}
