/*
 * Ignores its input and returns the id of the user that the holder shows when call runs.
 */
package com.dalviza.melribex.activity.follower;

import rx.functions.Func1;

final class UserIdFunc implements Func1 {
    private final FollowViewHolder holder;

    private UserIdFunc(FollowViewHolder holder) {
        this.holder = holder;
    }

    public static Func1 create(FollowViewHolder holder) {
        return new UserIdFunc(holder);
    }

    @Override
    public final Object call(Object obj) {
        // Reads holder.user on each call, so rebinding the holder changes the returned id.
        return holder.user.getId();
    }
}
