/*
 * Adds the captured id to each emitted HashSet in place; because it is a set, an id already
 * present is not added twice.
 */
package com.dalviza.melribex.api.dm;

import java.util.HashSet;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$4 implements Action1 {
    private final String arg$1;

    private DirectMessageApi$$Lambda$4(String id) {
        this.arg$1 = id;
    }

    public static Action1 lambdaFactory$(String id) {
        return new DirectMessageApi$$Lambda$4(id);
    }

    @Override
    public final void call(Object ids) {
        ((HashSet) ids).add(this.arg$1);
    }
}
