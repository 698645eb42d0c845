/*
 * Fills the view fields of an AddMomentsActivityV2 from its layout and later clears them. bind
 * looks up each view by resource id in the given source through the ButterKnife Finder and stores
 * it in the matching field on the target. Where a field's type is narrower than View, the lookup
 * result is cast to that type. unbind sets every one of those eleven fields back to null. bind
 * must run before the activity reads these fields, and the fields must not be used after unbind.
 */
package com.dalviza.melribex.creation;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;

public class AddMomentsActivityV2$$ViewBinder<T extends AddMomentsActivityV2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails instead of returning null when the id is absent from source, so a
        // missing view stops binding. The quoted text is the description used in that failure's
        // message, not the field name itself.
        target.cameraButton = (View) finder.findRequiredView(source, R.id.camera_button, "field 'cameraButton'");
        target.albumHolder = (View) finder.findRequiredView(source, R.id.add_moments_album_holder, "field 'albumsHolder'");
        target.bottomNavigation = (View) finder.findRequiredView(source, R.id.bottom_navigation, "field 'bottomNavigation'");
        target.bottomNavigationDivider = (View) finder.findRequiredView(source, R.id.bottom_navigation_divider, "field 'bottomNavigationDivider'");
        // Fields typed narrower than View pass the found view through castView, which checks the
        // type and reports the same description if the view is of another type.
        target.cameraFragmentContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_camera_fragment_container, "field 'cameraFragmentContainer'"), R.id.add_moments_camera_fragment_container, "field 'cameraFragmentContainer'");
        target.nextButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_next, "field 'toolbarNext'"), R.id.add_moments_next, "field 'toolbarNext'");
        target.albumName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_album_name, "field 'albumTitle'"), R.id.add_moments_album_name, "field 'albumTitle'");
        target.needsPermissionsView = (NeedsPermissionsView) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_needs_permissions_container, "field 'needsPermissionsView'"), R.id.add_moments_needs_permissions_container, "field 'needsPermissionsView'");
        target.albumList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_album_list, "field 'albumsList'"), R.id.add_moments_album_list, "field 'albumsList'");
        target.momentsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_moments_list, "field 'momentsGrid'"), R.id.add_moments_moments_list, "field 'momentsGrid'");
        target.coordinatorLayout = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.add_moments_coordinator_layout, "field 'coordinatorLayout'"), R.id.add_moments_coordinator_layout, "field 'coordinatorLayout'");
    }

    @Override
    public void unbind(T target) {
        target.cameraButton = null;
        target.albumHolder = null;
        target.bottomNavigation = null;
        target.bottomNavigationDivider = null;
        target.cameraFragmentContainer = null;
        target.nextButton = null;
        target.albumName = null;
        target.needsPermissionsView = null;
        target.albumList = null;
        target.momentsList = null;
        target.coordinatorLayout = null;
    }
}
