/*
 * Binds the fragment's needsPermissionsView field to the view with id
 * follow_friends_needs_permissions_container when ButterKnife binds it, and sets the field back to
 * null on unbind so the fragment keeps no view reference.
 */
package com.dalviza.melribex.activity.followFriends;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FindFacebookFriendsFragment$$ViewBinder<T extends FindFacebookFriendsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text after the id is the field description that ButterKnife puts in its error if
        // this required view is missing from the inflated layout.
        view = finder.findRequiredView(source, R.id.follow_friends_needs_permissions_container, "field 'needsPermissionsView'");
        target.needsPermissionsView = finder.castView(view, R.id.follow_friends_needs_permissions_container, "field 'needsPermissionsView'");
    }

    @Override
    public void unbind(T target) {
        target.needsPermissionsView = null;
    }

}
