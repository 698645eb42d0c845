/*
 * Predicate that rejects any User whose id is in the adapter's options list of filtered user ids
 * and keeps all others.
 */
package com.dalviza.melribex.dm.create;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.user.User;

final class UserListAdapterUserFilter implements Predicate {
    private final UserListAdapter adapter;

    private UserListAdapterUserFilter(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public static Predicate create(UserListAdapter adapter) {
        return new UserListAdapterUserFilter(adapter);
    }

    @Override
    public final boolean test(Object o) {
        // The cast is unchecked, so non-User input throws.
        return !adapter.options.getFilteredUserIds().contains(((User) o).getId());
    }
}
