/*
 * Copies a moment tile's view references from an inflated layout into its holder's fields, and
 * clears them again. bind looks up each id as required, so a layout lacking any of the seven ids
 * fails during binding, with the quoted field name in the error. unbind sets the same seven fields
 * back to null.
 */
package com.dalviza.melribex.creation.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class OrderMomentsGridAdapter$MomentViewHolder$$ViewBinder<T extends OrderMomentsGridAdapter.MomentViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        // Only poster and duration are cast to their declared types; the other five fields are
        // plain View and take the found view as it is.
        target.poster = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.image_container, "field 'imageContainer'");
        target.imageContainer = view;
        view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
        target.editButton = view;
        view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
        target.deleteButton = view;
        view = finder.findRequiredView(source, R.id.video_info, "field 'videoInfo'");
        target.videoInfo = view;
        view = finder.findRequiredView(source, R.id.video_icon, "field 'videoIcon'");
        target.videoIcon = view;
        view = finder.findRequiredView(source, R.id.video_duration, "field 'duration'");
        target.duration = finder.castView(view, R.id.video_duration, "field 'duration'");
    }

    @Override public void unbind(T target) {
        target.poster = null;
        target.imageContainer = null;
        target.editButton = null;
        target.deleteButton = null;
        target.videoInfo = null;
        target.videoIcon = null;
        target.duration = null;
    }
}
