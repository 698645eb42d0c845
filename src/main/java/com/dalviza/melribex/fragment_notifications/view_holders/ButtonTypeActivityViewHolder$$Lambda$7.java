/*
 * Action that ignores the emitted value and calls onFollowClick with the captured holder and user,
 * which tracks a button tap, pushes the holder's activity to its relay, flips the user's outbound
 * follow status and redraws the follow buttons.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

public final class ButtonTypeActivityViewHolder$$Lambda$7 implements Action1 {
    private final ButtonTypeActivityViewHolder holder;
    private final User user;

    private ButtonTypeActivityViewHolder$$Lambda$7(ButtonTypeActivityViewHolder buttonTypeActivityViewHolder, User user) {
        this.holder = buttonTypeActivityViewHolder;
        this.user = user;
    }

    public static Action1 lambdaFactory$(ButtonTypeActivityViewHolder buttonTypeActivityViewHolder, User user) {
        return new ButtonTypeActivityViewHolder$$Lambda$7(buttonTypeActivityViewHolder, user);
    }

    @Override
    public final void call(Object obj) {
        ButtonTypeActivityViewHolder.onFollowClick(this.holder, this.user);
    }
}
