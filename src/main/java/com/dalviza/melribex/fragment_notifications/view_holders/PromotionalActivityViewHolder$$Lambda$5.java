/*
 * An Action1 that opens HashtagActivity for the string it is called with. It uses the context of
 * the held view holder's rich text view.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.hashtag.HashtagActivity;


import rx.functions.Action1;

public final /* synthetic */ class PromotionalActivityViewHolder$$Lambda$5 implements Action1 {
    private final PromotionalActivityViewHolder arg$1;

    private PromotionalActivityViewHolder$$Lambda$5(PromotionalActivityViewHolder holder) {
        this.arg$1 = holder;
    }

    public static Action1 lambdaFactory$(PromotionalActivityViewHolder holder) {
        return new PromotionalActivityViewHolder$$Lambda$5(holder);
    }

    @Override
    public final void call(Object hashtag) {
        // The value must be a String. Any other type throws ClassCastException at this cast,
        // before anything is launched.
        HashtagActivity.launch(this.arg$1.richTextView.getContext(), (String) hashtag);
    }
}
