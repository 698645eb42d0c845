/*
 * A stateless mapping that turns a RichTextItem into its token and returns it as an Object.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.melribex.RichTextItem;


import rx.functions.Func1;

public final /* synthetic */ class PromotionalActivityViewHolder$$Lambda$4 implements Func1 {
    /**
     * With no fields to differ, every lambdaFactory$ call hands out this single instance.
     */
    private static final PromotionalActivityViewHolder$$Lambda$4 instance = new PromotionalActivityViewHolder$$Lambda$4();

    private PromotionalActivityViewHolder$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object item) {
        // The argument must be a RichTextItem; any other type makes this cast throw
        // ClassCastException.
        return ((RichTextItem) item).getToken();
    }
}
