/*
 * Function that ignores its input and returns the captured user's id through
 * ButtonTypeActivityViewHolder.getNameUserId, so every emission maps to that one user id.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.user.User;


import rx.functions.Func1;

public final class ButtonTypeActivityViewHolder$$Lambda$4 implements Func1 {
    private final User user;

    private ButtonTypeActivityViewHolder$$Lambda$4(User user) {
        this.user = user;
    }

    public static Func1 lambdaFactory$(User user) {
        return new ButtonTypeActivityViewHolder$$Lambda$4(user);
    }

    @Override
    public final Object call(Object obj) {
        return ButtonTypeActivityViewHolder.getNameUserId(this.user);
    }
}
