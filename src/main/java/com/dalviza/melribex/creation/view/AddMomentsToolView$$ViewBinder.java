/*
 * Binds the icon and text child views of an AddMomentsToolView into its icon2 and label2 fields,
 * and clears them on unbind.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsToolView$$ViewBinder<T extends AddMomentsToolView> extends BaseToolView$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first and fills the inherited icon and label fields from the same
        // ids, so both pairs of fields point at the same two views.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon2 = finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.text, "field 'text'");
        target.label2 = finder.castView(view, R.id.text, "field 'text'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.icon2 = null;
        target.label2 = null;
    }
}
