/*
 * Consumer that appends each accepted value to a captured list after casting it to
 * ShareDestination.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Consumer;

import java.util.List;

final class MelribexShareHelper$$Lambda$4 implements Consumer {
    private final List arg$1;

    private MelribexShareHelper$$Lambda$4(List arrayList) {
        this.arg$1 = arrayList;
    }

    public static Consumer $default$lambdaFactory$(List arrayList) {
        return new MelribexShareHelper$$Lambda$4(arrayList);
    }

    @Override
    public final void accept(Object arg0) {
        // The cast runs before add, so a value of the wrong type throws and leaves the list
        // unchanged. The list is the caller's own reference, so additions show up there.
        this.arg$1.add((MelribexShareHelper.ShareDestination) arg0);
    }
}
