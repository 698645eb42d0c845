/*
 * Binds the fragment's needsPermissionsView field to the view with id
 * create_room_needs_permissions when ButterKnife.bind runs, and clears that field on unbind.
 */
package com.dalviza.melribex.dm.create;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;

public class CreateRoomFragment$$ViewBinder<T extends CreateRoomFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target,
                     Object source) {
        View view;
        // findRequiredView throws instead of returning null when the id is missing, and the quoted
        // field name is used in that error message.
        view = (View) finder.findRequiredView(source,
                                              R.id.create_room_needs_permissions,
                                              "field 'needsPermissionsView'");
        target.needsPermissionsView = (NeedsPermissionsView) finder.castView(view,
                                                                             R.id.create_room_needs_permissions,
                                                                             "field 'needsPermissionsView'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the reference keeps the fragment from holding on to a view that has been
        // unbound.
        target.needsPermissionsView = null;
    }
}
