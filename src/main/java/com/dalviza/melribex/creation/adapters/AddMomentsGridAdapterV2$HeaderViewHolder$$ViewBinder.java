/*
 * Looks up the date label, the Select All text and the moment-count label in a date header's
 * layout and stores them in a HeaderViewHolder. Each lookup is required, so a layout without one
 * of these ids fails at bind time. unbind sets all three fields back to null.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsGridAdapterV2$HeaderViewHolder$$ViewBinder<T extends AddMomentsGridAdapterV2.HeaderViewHolder>
  implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.date, "field 'date'");
        target.dateLabel = (TextView) finder.castView(view, R.id.date, "field 'date'");
        view = (View) finder.findRequiredView(source, R.id.select_all, "field 'selectAll'");
        // The Select All view is cast to TextView because the adapter sets both its text and its
        // visibility.
        target.selectAllButton = (TextView) finder.castView(view, R.id.select_all, "field 'selectAll'");
        view = (View) finder.findRequiredView(source, R.id.num_moments, "field 'numMoments'");
        target.numMomentsLabel = (TextView) finder.castView(view, R.id.num_moments, "field 'numMoments'");
    }

    @Override public void unbind(T target) {
        target.dateLabel = null;
        target.selectAllButton = null;
        target.numMomentsLabel = null;
    }
}
