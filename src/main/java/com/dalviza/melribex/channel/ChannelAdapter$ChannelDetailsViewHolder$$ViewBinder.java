/*
 * Fills a ChannelDetailsViewHolder's icon, description and createNow fields from the views with
 * matching ids under source, and unbind sets them to null so the holder stops referencing those
 * views. Each lookup goes through findRequiredView, so a layout missing one of the ids fails at
 * bind time, and the quoted field name is what the failure message names.
 */
package com.dalviza.melribex.channel;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.RichTextView;

public class ChannelAdapter$ChannelDetailsViewHolder$$ViewBinder<T extends ChannelAdapter.ChannelDetailsViewHolder> implements ButterKnife.ViewBinder<T> {
    public ChannelAdapter$ChannelDetailsViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.icon, "field \'icon\'");
        target.icon = (ImageView)finder.castView(view, R.id.icon, "field \'icon\'");
        view = (View)finder.findRequiredView(source, R.id.description, "field \'description\'");
        target.description = (RichTextView)finder.castView(view, R.id.description, "field \'description\'");
        view = (View)finder.findRequiredView(source, R.id.create_now, "field \'createNow\'");
        // createNow is kept as a plain View, so it needs no cast.
        target.createNow = view;
    }

    public void unbind(T target) {
        target.icon = null;
        target.description = null;
        target.createNow = null;
    }
}
