/*
 * Binds the icon and text fields of a BottomBarToolView to the views with ids R.id.icon and
 * R.id.text, after the base binder's fields, and sets both back to null on unbind.
 */
package com.dalviza.melribex.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.BaseToolView$$ViewBinder;

public class BottomBarToolView$$ViewBinder<T extends BottomBarToolView> extends BaseToolView$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        // findRequiredView fails when the id is absent from source, so the layout must contain
        // both views.
        target.icon = finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
        target.text = finder.castView((View) finder.findRequiredView(source, R.id.text, "field 'text'"), R.id.text, "field 'text'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.icon = null;
        target.text = null;
    }
}
