/*
 * Predicate that casts each input to a String and reports whether Strings.isNotBlank holds for it;
 * a non-String input throws ClassCastException.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.util.Strings;


import rx.functions.Func1;

public final class ButtonTypeActivityViewHolder$$Lambda$2 implements Func1 {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ButtonTypeActivityViewHolder$$Lambda$2 instance = new ButtonTypeActivityViewHolder$$Lambda$2();

    private ButtonTypeActivityViewHolder$$Lambda$2() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object userId) {
        return Strings.isNotBlank((String) userId);
    }
}
