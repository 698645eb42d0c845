/*
 * On each call, pushes (user, false, adapter position) onto the holder's followClicks relay, as
 * FollowClickAction does but with the flag false.
 */
package com.dalviza.melribex.activity.follower;

import com.dalviza.melribex.util.Tuple3;

import rx.functions.Action1;

final class UnfollowClickAction implements Action1 {
    private final FollowViewHolder holder;

    private UnfollowClickAction(FollowViewHolder holder) {
        this.holder = holder;
    }

    public static Action1 create(FollowViewHolder holder) {
        return new UnfollowClickAction(holder);
    }

    @Override
    public final void call(Object obj) {
        FollowViewHolder holder = this.holder;
        // The user and the position are both read at click time, not when the action is created.
        holder.followClicks.call(new Tuple3<>(holder.user, false, holder.getAdapterPosition()));
    }
}
