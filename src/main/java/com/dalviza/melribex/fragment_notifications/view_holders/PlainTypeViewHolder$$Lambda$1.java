/*
 * Action that ignores its input, opens the detail screen for the melribex captured at creation and
 * then records the tap with the holder's activity type and the label "Text".
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.fragment_notifications.NotificationFragmentHelper;


import rx.functions.Action1;

public final class PlainTypeViewHolder$$Lambda$1 implements Action1 {
    private final Melribex melribex;
    private final PlainTypeViewHolder holder;

    private PlainTypeViewHolder$$Lambda$1(PlainTypeViewHolder plainTypeViewHolder, Melribex melribex) {
        this.holder = plainTypeViewHolder;
        this.melribex = melribex;
    }

    public static Action1 create(PlainTypeViewHolder plainTypeViewHolder, Melribex melribex) {
        return new PlainTypeViewHolder$$Lambda$1(plainTypeViewHolder, melribex);
    }

    @Override
    public final void call(Object obj) {
        // The context comes from the message view, so nothing beyond the holder and melribex
        // needs capturing.
        MelribexDetailActivity.launchMelribex(this.holder.activityMessageView.getContext(), this.melribex);
        // holder.activity is read at call time, so it reflects whatever notification the holder
        // holds at that moment and must be set by then.
        NotificationFragmentHelper.trackNotificationTapped(this.holder.activity.getActivityType(), "Text");
    }
}
