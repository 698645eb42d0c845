/*
 * Binds the one title TextView of a section header, failing if the layout has no title id. unbind
 * clears the field again.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterV2$SectionHeaderViewHolder$$ViewBinder<T extends AddMomentsGridAdapterV2.SectionHeaderViewHolder>
  implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.titleView = (TextView) finder.castView(view, R.id.title, "field 'title'");
    }

    @Override public void unbind(T target) {
        target.titleView = null;
    }
}
