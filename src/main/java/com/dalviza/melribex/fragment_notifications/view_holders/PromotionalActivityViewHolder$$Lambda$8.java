/*
 * An Action1 that starts ProfileActivity for the username it is called with. It uses the context
 * of the held view holder's rich text view.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.profile.ProfileActivity;


import rx.functions.Action1;

public final /* synthetic */ class PromotionalActivityViewHolder$$Lambda$8 implements Action1 {
    private final PromotionalActivityViewHolder arg$1;

    private PromotionalActivityViewHolder$$Lambda$8(PromotionalActivityViewHolder holder) {
        this.arg$1 = holder;
    }

    public static Action1 lambdaFactory$(PromotionalActivityViewHolder holder) {
        return new PromotionalActivityViewHolder$$Lambda$8(holder);
    }

    @Override
    public final void call(Object username) {
        // The value must be a String. Any other type throws ClassCastException at this cast,
        // before the profile is started.
        ProfileActivity.startByUsername(this.arg$1.richTextView.getContext(), (String) username);
    }
}
