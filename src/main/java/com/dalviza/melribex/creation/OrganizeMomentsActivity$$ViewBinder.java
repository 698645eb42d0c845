/*
 * Connects the organize-moments layout to the activity's view fields through ButterKnife. bind
 * looks up each view by its resource id in the given source and stores it on the target. unbind
 * clears the same fields. bind must run after the layout has been set, because every lookup is
 * required and fails when its id is absent.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class OrganizeMomentsActivity$$ViewBinder<T extends OrganizeMomentsActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is fetched with findRequiredView, so a missing id fails here rather than later as
     * a null field. The quoted string names the field in that failure message. The first four
     * views go through castView to match their declared widget types (RecyclerView, ImageView,
     * TextView). The other ten fields are declared as plain View and are stored without a cast.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.organize_moments_moments_grid, "field 'momentsGrid'");
        target.momentsGrid = finder.castView(view, R.id.organize_moments_moments_grid, "field 'momentsGrid'");
        view = finder.findRequiredView(source, R.id.organize_moments_close, "field 'organizeMomentsClose'");
        target.organizeMomentsClose = finder.castView(view, R.id.organize_moments_close, "field 'organizeMomentsClose'");
        view = finder.findRequiredView(source, R.id.organize_moments_next, "field 'next'");
        target.next = finder.castView(view, R.id.organize_moments_next, "field 'next'");
        view = finder.findRequiredView(source, R.id.organize_moments_orientation, "field 'organizeMomentsOrientation'");
        target.organizeMomentsOrientation = finder.castView(view, R.id.organize_moments_orientation, "field 'organizeMomentsOrientation'");
        view = finder.findRequiredView(source, R.id.orientation_vertical_indicator, "field 'orientationVerticalIndicator'");
        target.orientationVerticalIndicator = view;
        view = finder.findRequiredView(source, R.id.orientation_vertical_container, "field 'orientationVerticalContainer'");
        target.orientationVerticalContainer = view;
        view = finder.findRequiredView(source, R.id.orientation_square_indicator, "field 'orientationSquareIndicator'");
        target.orientationSquareIndicator = view;
        view = finder.findRequiredView(source, R.id.orientation_square_container, "field 'orientationSquareContainer'");
        target.orientationSquareContainer = view;
        view = finder.findRequiredView(source, R.id.orientation_landscape_indicator, "field 'orientationLandscapeIndicator'");
        target.orientationLandscapeIndicator = view;
        view = finder.findRequiredView(source, R.id.orientation_landscape_container, "field 'orientationLandscapeContainer'");
        target.orientationLandscapeContainer = view;
        view = finder.findRequiredView(source, R.id.orientation_options, "field 'orientationOptions'");
        target.orientationOptions = view;
        view = finder.findRequiredView(source, R.id.orientation_text_container, "field 'orientationTextContainer'");
        target.orientationTextContainer = view;
        view = finder.findRequiredView(source, R.id.orientation_chevron, "field 'orientationChevron'");
        target.orientationChevron = view;
        view = finder.findRequiredView(source, R.id.orientation_options_interceptor, "field 'orientationOptionsInterceptor'");
        target.orientationOptionsInterceptor = view;
    }

    /**
     * Nulls the same fourteen fields that bind sets, so the target no longer holds view
     * references. bind has to run again before any of these fields is read.
     */
    @Override public void unbind(T target) {
        target.momentsGrid = null;
        target.organizeMomentsClose = null;
        target.next = null;
        target.organizeMomentsOrientation = null;
        target.orientationVerticalIndicator = null;
        target.orientationVerticalContainer = null;
        target.orientationSquareIndicator = null;
        target.orientationSquareContainer = null;
        target.orientationLandscapeIndicator = null;
        target.orientationLandscapeContainer = null;
        target.orientationOptions = null;
        target.orientationTextContainer = null;
        target.orientationChevron = null;
        target.orientationOptionsInterceptor = null;
    }
}
