/*
 * A stateless predicate that is true for a RichTextItem whose text type equals "MENTION". The
 * result is boxed as a Boolean because Func1 returns Object.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.melribex.RichTextItem;


import rx.functions.Func1;

public final /* synthetic */ class PromotionalActivityViewHolder$$Lambda$6 implements Func1 {
    /**
     * There are no fields, so every lambdaFactory$ call returns this one shared instance.
     */
    private static final PromotionalActivityViewHolder$$Lambda$6 instance = new PromotionalActivityViewHolder$$Lambda$6();

    private PromotionalActivityViewHolder$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object item) {
        return Boolean.valueOf(((RichTextItem) item).getTextType().equals("MENTION"));
    }
}
