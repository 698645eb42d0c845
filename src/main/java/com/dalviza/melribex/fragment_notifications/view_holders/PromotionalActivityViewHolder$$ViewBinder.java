/*
 * Connects the holder's three view fields to the views with ids left_view, center_view and
 * right_view inside the given source, and clears them again on unbind.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.RichTextView;

public class PromotionalActivityViewHolder$$ViewBinder<T extends PromotionalActivityViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field description when an id is missing. castView
        // then checks that the found view has the field's type.
        target.leftView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_view, "field 'leftView'"), R.id.left_view, "field 'leftView'");
        target.richTextView = (RichTextView) finder.castView((View) finder.findRequiredView(source, R.id.center_view, "field 'richTextView'"), R.id.center_view, "field 'richTextView'");
        target.rightView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_view, "field 'rightView'"), R.id.right_view, "field 'rightView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields stops the holder from keeping references to its views after
        // unbinding.
        target.leftView = null;
        target.richTextView = null;
        target.rightView = null;
    }
}
