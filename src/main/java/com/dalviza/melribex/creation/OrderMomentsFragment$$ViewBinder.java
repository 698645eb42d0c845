/*
 * Connects OrderMomentsFragment to its inflated layout. bind stores the moments grid view in the
 * target's field and attaches click listeners that call the target's style and sort option
 * methods. unbind clears the grid field again.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class OrderMomentsFragment$$ViewBinder<T extends OrderMomentsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // ButterKnife reports the quoted field name when the required view is absent from the
        // layout.
        target.momentsGrid = finder.castView(finder.findRequiredView(source, R.id.moments_grid, "field 'momentsGrid'"), R.id.moments_grid, "field 'momentsGrid'");
        View view;
        view = finder.findRequiredView(source, R.id.style_options, "method 'showDisplayStyleOptions'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.showDisplayStyleOptions();
            }
        });
        view = finder.findRequiredView(source, R.id.sort_options, "method 'showSortOptions'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.showSortOptions();
            }
        });
    }

    /**
     * Only the grid field is cleared here; the two click listeners stay on their views.
     */
    @Override public void unbind(T target) {
        target.momentsGrid = null;
    }
}
