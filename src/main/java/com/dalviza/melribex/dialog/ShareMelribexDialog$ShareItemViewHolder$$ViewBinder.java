/*
 * Connects ShareItemViewHolder's icon and name fields to the views in an inflated share item
 * layout, and clears those fields again when unbinding.
 */
package com.dalviza.melribex.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ShareMelribexDialog$ShareItemViewHolder$$ViewBinder<T extends ShareMelribexDialog.ShareItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup fails if the id is missing from source; the quoted field name only labels
        // that error.
        view = (View) finder.findRequiredView(source, R.id.share_app_icon, "field 'iconView'");
        target.iconView = (ImageView) finder.castView(view, R.id.share_app_icon, "field 'iconView'");
        view = (View) finder.findRequiredView(source, R.id.share_app_name, "field 'nameView'");
        target.nameView = (TextView) finder.castView(view, R.id.share_app_name, "field 'nameView'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references stops the holder from pointing at views of a discarded layout.
        target.iconView = null;
        target.nameView = null;
    }
}
