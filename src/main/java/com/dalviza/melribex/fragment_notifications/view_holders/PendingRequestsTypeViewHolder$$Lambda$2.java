/*
 * Shared predicate that casts its input to String and returns whether Strings.isNotBlank accepts
 * it; getInstance always hands out the same static instance.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.util.Strings;


import rx.functions.Func1;

public final class PendingRequestsTypeViewHolder$$Lambda$2 implements Func1 {
    private static final PendingRequestsTypeViewHolder$$Lambda$2 instance;

    static {
        instance = new PendingRequestsTypeViewHolder$$Lambda$2();
    }

    private PendingRequestsTypeViewHolder$$Lambda$2() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object userId) {
        // Non-String input fails on this cast.
        return Strings.isNotBlank((String) userId);
    }
}
