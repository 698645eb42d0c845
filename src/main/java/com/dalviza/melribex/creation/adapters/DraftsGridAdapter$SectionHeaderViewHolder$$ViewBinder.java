/*
 * Connects a SectionHeaderViewHolder's title and manage fields to the TextViews with those ids in
 * the header layout. bind fails when either id is missing, and unbind sets both fields back to
 * null.
 */
package com.dalviza.melribex.creation.adapters;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class DraftsGridAdapter$SectionHeaderViewHolder$$ViewBinder<T extends DraftsGridAdapter.SectionHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.manage = finder.castView(finder.findRequiredView(source, R.id.manage, "field 'manage'"), R.id.manage, "field 'manage'");
    }

    /**
     * Dropping both references keeps the holder from retaining its views once unbound.
     */
    @Override public void unbind(final T target) {
        target.title = null;
        target.manage = null;
    }
}
