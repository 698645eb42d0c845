/*
 * On each call, pushes a (user, true, adapter position) tuple onto the holder's followClicks
 * relay, reading the holder's fields at that moment.
 */
package com.dalviza.melribex.activity.follower;

import com.dalviza.melribex.util.Tuple3;

import rx.functions.Action1;

final class FollowClickAction implements Action1 {
    private final FollowViewHolder holder;

    private FollowClickAction(FollowViewHolder holder) {
        this.holder = holder;
    }

    public static Action1 getInstance(FollowViewHolder holder) {
        return new FollowClickAction(holder);
    }

    @Override
    public final void call(Object obj) {
        FollowViewHolder holder = this.holder;
        // getAdapterPosition is read per click, so it tracks the holder's current place in the
        // adapter.
        holder.followClicks.call(new Tuple3<>(holder.user, true, holder.getAdapterPosition()));
    }
}
