/*
 * Action that casts each emitted value to a String user id and passes it, with the captured view
 * holder, to onNamePressed, which opens that user's profile and records a text tap.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;


import rx.functions.Action1;

public final class ButtonTypeActivityViewHolder$$Lambda$6 implements Action1 {
    private final ButtonTypeActivityViewHolder holder;

    private ButtonTypeActivityViewHolder$$Lambda$6(ButtonTypeActivityViewHolder buttonTypeActivityViewHolder) {
        this.holder = buttonTypeActivityViewHolder;
    }

    public static Action1 lambdaFactory$(ButtonTypeActivityViewHolder buttonTypeActivityViewHolder) {
        return new ButtonTypeActivityViewHolder$$Lambda$6(buttonTypeActivityViewHolder);
    }

    @Override
    public final void call(Object userId) {
        ButtonTypeActivityViewHolder.onNamePressed(this.holder, (String) userId);
    }
}
