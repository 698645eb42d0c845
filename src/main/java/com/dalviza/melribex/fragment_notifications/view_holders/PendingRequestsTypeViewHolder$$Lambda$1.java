/*
 * Function that ignores its input and returns the id of the user captured at creation, letting a
 * stream map each emission to that one user's id.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.user.User;


import rx.functions.Func1;

public final class PendingRequestsTypeViewHolder$$Lambda$1 implements Func1 {
    private final User user;

    private PendingRequestsTypeViewHolder$$Lambda$1(User user) {
        this.user = user;
    }

    public static Func1 create(User user) {
        return new PendingRequestsTypeViewHolder$$Lambda$1(user);
    }

    @Override
    public final Object call(Object obj) {
        return this.user.getId();
    }
}
